// Stand-in for OkHttp's OkHttpClient under the name the code calls: built from a builder, keeping its dispatcher.
package httpcore;

import dispatch.ConnectionConfig;

public class HttpClient {
    public final ConnectionConfig connectionConfig;

    public HttpClient(ClientBuilder builder) {
        this.connectionConfig = builder.connectionConfig;
    }
}
