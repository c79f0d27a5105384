package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the app's backend (https://staging.example and https://service.example): a JDK
 * HttpsServer on 127.0.0.1 with the self-signed certificate the build makes with keytool, behind a
 * CONNECT tunnel that the JVM's https.proxyHost / https.proxyPort point at, so that the app's
 * HttpURLConnection calls reach it unchanged. Each endpoint works on the in-memory Store. It never
 * grants premium.
 *
 * System properties: server.keystore (PKCS12, default target/tls/server.p12),
 * server.keystore.password (default changeit). The client JVM needs javax.net.ssl.trustStore
 * pointing at a trust store holding the certificate (set here when absent, from
 * server.truststore, default target/tls/truststore.p12).
 */
public final class ApiServer {
    private static ApiServer running;

    private final Store store = new Store();
    private HttpsServer https;
    private ServerSocket tunnel;
    private ExecutorService workers;
    private String previousProxyHost, previousProxyPort;

    private ApiServer() {}

    /** Starts the server and the tunnel once per JVM and points https.proxyHost/Port at it. */
    public static synchronized ApiServer start() {
        if (running != null) return running;
        ApiServer server = new ApiServer();
        try {
            server.open();
        } catch (Exception e) {
            server.close();
            throw new IllegalStateException("Backend stand-in did not start: " + e, e);
        }
        running = server;
        return server;
    }

    /** The running instance, or null. */
    public static synchronized ApiServer get() { return running; }

    public Store store() { return store; }

    public int httpsPort() { return https.getAddress().getPort(); }

    public int proxyPort() { return tunnel.getLocalPort(); }

    /** Stops both listeners and restores the proxy properties. */
    public void stop() {
        synchronized (ApiServer.class) {
            if (running == this) running = null;
        }
        close();
        restore("https.proxyHost", previousProxyHost);
        restore("https.proxyPort", previousProxyPort);
    }

    private void open() throws Exception {
        String keystore = System.getProperty("server.keystore", "target/tls/server.p12");
        char[] password = System.getProperty("server.keystore.password", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        // No named provider: under Robolectric Conscrypt comes first and must serve TLS.
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        workers = Executors.newCachedThreadPool(r -> daemon(r, "backend-stand-in"));
        https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.setExecutor(workers);
        https.createContext("/", this::handle);
        https.start();

        tunnel = new ServerSocket(0, 50, loopback);
        daemon(this::acceptTunnels, "backend-tunnel").start();

        if (System.getProperty("javax.net.ssl.trustStore") == null) {
            System.setProperty("javax.net.ssl.trustStore", System.getProperty("server.truststore", "target/tls/truststore.p12"));
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        previousProxyHost = System.getProperty("https.proxyHost");
        previousProxyPort = System.getProperty("https.proxyPort");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
    }

    private void close() {
        if (https != null) https.stop(0);
        try {
            if (tunnel != null) tunnel.close();
        } catch (IOException ignored) {
        }
        if (workers != null) workers.shutdownNow();
    }

    private static void restore(String key, String value) {
        if (value == null) System.clearProperty(key);
        else System.setProperty(key, value);
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    // ---- the CONNECT tunnel ----

    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                workers.execute(() -> tunnel(client));
            } catch (IOException | RuntimeException e) {
                if (tunnel.isClosed()) return;
            }
        }
    }

    /** Reads "CONNECT host:port" up to the blank line and pipes the app's hosts to the HttpsServer. */
    private void tunnel(Socket client) {
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (head.size() < 8192) {
                int b = in.read();
                if (b < 0) break;
                head.write(b);
                byte[] h = head.toByteArray();
                int n = h.length;
                if (n >= 4 && h[n - 4] == '\r' && h[n - 3] == '\n' && h[n - 2] == '\r' && h[n - 1] == '\n') break;
            }
            String[] line = head.toString("ISO-8859-1").split("\r\n", 2)[0].split(" ");
            String host = line.length > 1 ? line[1].replaceFirst(":\\d+$", "").toLowerCase() : "";
            OutputStream out = client.getOutputStream();
            if (!"CONNECT".equals(line[0]) || !(host.equals("staging.example") || host.equals("service.example"))) {
                out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                client.close();
                return;
            }
            Socket upstream = new Socket(InetAddress.getByName("127.0.0.1"), httpsPort());
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            workers.execute(() -> pipe(upstream, client));
            pipe(client, upstream);
        } catch (IOException | RuntimeException e) {
            closeQuietly(client);
        }
    }

    /** Copies from one socket to the other; the first end closes both. */
    private static void pipe(Socket from, Socket to) {
        byte[] buffer = new byte[16384];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            for (int n; (n = in.read(buffer)) >= 0; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            closeQuietly(from);
            closeQuietly(to);
        }
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    // ---- the API ----

    private void handle(HttpExchange exchange) throws IOException {
        int[] created = {200};
        int status;
        JSONObject reply;
        try {
            reply = route(exchange, created);
            status = created[0];
        } catch (Store.Failure failure) {
            status = failure.status;
            reply = message(failure.getMessage());
        } catch (JSONException e) {
            status = 400;
            reply = message("JSON inválido.");
        } catch (RuntimeException e) {
            status = 500;
            reply = message("Erro interno: " + e.getClass().getSimpleName());
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Answers the request; created[0] becomes 201 for a stored new item. */
    private JSONObject route(HttpExchange exchange, int[] created) throws IOException, JSONException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        JSONObject body = body(exchange);
        String token = token(exchange);
        if ("/api/auth/refresh".equals(path)) {
            allow(method, "POST");
            String fresh = store.refresh(token);
            exchange.getResponseHeaders().add("Set-Cookie", "obrevex_access_token=" + fresh + "; Path=/; Secure; HttpOnly; SameSite=Lax");
            return new JSONObject().put("token", fresh);
        }
        if (!path.startsWith("/api/")) throw new Store.Failure(404, "Rota desconhecida.");
        String account = store.authorize(token);
        switch (path) {
            case "/api/state":
                allow(method, "GET");
                return store.state(account);
            case "/api/journeys/current":
                if ("POST".equals(method)) return store.journeyEvent(account, body);
                allow(method, "GET");
                return store.currentJourney(account);
            case "/api/journey-offers/current":
                allow(method, "POST");
                return store.addJourneyOffer(account, body);
            case "/api/rides":
                allow(method, "POST");
                created[0] = 201;
                return store.addRide(account, body);
            case "/api/entries":
                allow(method, "POST");
                created[0] = 201;
                return store.addEntry(account, body);
            case "/api/km-entries":
                allow(method, "POST");
                created[0] = 201;
                return store.addKmEntry(account, body);
            case "/api/copilot/config":
                if ("PUT".equals(method)) {
                    JSONObject config = body.optJSONObject("config");
                    if (config == null) throw new Store.Failure(400, "Configuração inválida.");
                    return new JSONObject().put("config", store.putConfig(account, config));
                }
                allow(method, "GET");
                return new JSONObject().put("config", store.config(account));
            case "/api/overfly/evaluate":
                allow(method, "POST");
                return store.evaluate(account, body);
            case "/api/areas/community":
                allow(method, "GET");
                return store.communityAreas(query.get("regions"), query.get("versions"));
            case "/api/areas/preferences":
                allow(method, "PUT");
                return store.putAreaPreferences(account, body);
            case "/api/areas/community/ratings":
                allow(method, "POST");
                created[0] = 201;
                return store.rateArea(account, body);
            default:
                throw new Store.Failure(404, "Rota desconhecida.");
        }
    }

    private static void allow(String method, String expected) {
        if (!expected.equals(method)) throw new Store.Failure(405, "Método não permitido.");
    }

    private static JSONObject message(String text) {
        try {
            return new JSONObject().put("message", text);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** "Authorization: Bearer x" first, else the Cookie obrevex_access_token or session. */
    private static String token(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) && !auth.substring(7).trim().isEmpty()) {
            return auth.substring(7).trim();
        }
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies == null) return null;
        for (String part : cookies.split(";")) {
            int eq = part.indexOf('=');
            if (eq <= 0) continue;
            String name = part.substring(0, eq).trim();
            if ("obrevex_access_token".equals(name) || "session".equals(name)) {
                return URLDecoder.decode(part.substring(eq + 1).trim(), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static JSONObject body(HttpExchange exchange) throws IOException, JSONException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }
}
