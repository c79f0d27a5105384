package server;

import com.uber.h3core.H3Core;

import java.io.IOException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The in-memory data of the backend stand-in (see ApiServer): accounts and their tokens, the
 * copilot config (the offer criteria), money and km entries, rides, journeys, area preferences and
 * the community area ratings by region. Premium is never granted. Every method is synchronized.
 */
public final class Store {
    /** Thrown by a handler to answer an error: status and a {"message"} body. */
    public static final class Failure extends RuntimeException {
        public final int status;
        public Failure(int status, String message) { super(message); this.status = status; }
    }

    static final long CONSOLIDATION_MS = 30 * 60 * 1000L;
    static final int DAILY_RATING_LIMIT = 20;
    static final int REGION_RESOLUTION = 6;
    static final ZoneId ZONE = ZoneId.of("America/Sao_Paulo");

    static final class Account {
        final String id;
        JSONObject config = defaultConfig();
        JSONObject areaPreferences;
        final List<JSONObject> entries = new ArrayList<>(), kmEntries = new ArrayList<>(), rides = new ArrayList<>();
        JSONObject journey;
        int revision = 1;
        final Map<String, Integer> ratingsByDay = new HashMap<>();
        Account(String id) { this.id = id; }
    }

    static final class Cell {
        final Map<String, Integer> votes = new TreeMap<>();
        int level = 2, contributors;
        String evaluatedAt;
        boolean pending;
    }

    static final class Region {
        int version;
        final Map<String, Cell> cells = new TreeMap<>();
    }

    final SecureRandom random = new SecureRandom();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    /** token -> account id, and the tokens that have expired (still good for a refresh). */
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, Boolean> expired = new HashMap<>();
    final Map<String, Region> regions = new TreeMap<>();
    final H3Core h3 = newH3();
    long lastConsolidation = System.currentTimeMillis();
    int nextId = 1;

    public static JSONObject defaultConfig() {
        try {
            return new JSONObject().put("criteriaMode", "hour-km").put("targetHourCents", 5000)
                .put("attentionHourCents", 4000).put("targetKmCents", 250).put("attentionKmCents", 180)
                .put("minPassengerRating", 4.5).put("attentionPassengerRating", 4.3)
                .put("voiceAlerts", true).put("soundAlerts", true).put("soundProfile", "bell")
                .put("overflyCardMode", "both").put("overflyProfitMode", "none").put("overflyTheme", "dark")
                .put("overflyLayout", "horizontal").put("fuelPriceCents", 620).put("consumption", 10.0)
                .put("criteriaVersion", "server-v1");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static H3Core newH3() {
        try {
            return H3Core.newInstance();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String today() {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd").format(Instant.now().atZone(ZONE));
    }

    // ---- accounts and tokens (also the seeding API for tests) ----

    /** Creates the account if new and returns a fresh access token for it. */
    public synchronized String createAccount(String accountId) {
        if (accountId == null || accountId.trim().isEmpty()) throw new IllegalArgumentException("accountId");
        accounts.computeIfAbsent(accountId.trim(), Account::new);
        return issueToken(accountId.trim());
    }

    synchronized String issueToken(String accountId) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder("tk_");
        for (byte b : bytes) token.append(String.format("%02x", b));
        tokens.put(token.toString(), accountId);
        return token.toString();
    }

    /** Account id for a usable token, or a 401 Failure. */
    synchronized String authorize(String token) {
        String account = token == null ? null : tokens.get(token);
        if (account == null) throw new Failure(401, "Sessão inválida. Entre novamente.");
        if (expired.containsKey(token)) throw new Failure(401, "Sessão expirada.");
        return account;
    }

    /** POST /api/auth/refresh: a known token, even expired, gets a new one. */
    synchronized String refresh(String token) {
        String account = token == null ? null : tokens.get(token);
        if (account == null) throw new Failure(401, "Sessão inválida. Entre novamente.");
        return issueToken(account);
    }

    Account account(String id) {
        Account a = accounts.get(id);
        if (a == null) throw new Failure(401, "Conta desconhecida.");
        return a;
    }

    public synchronized JSONObject config(String accountId) {
        return copy(account(accountId).config);
    }

    /** Merges the given keys into the account's copilot config; the criteria version moves on. */
    public synchronized JSONObject putConfig(String accountId, JSONObject changes) {
        Account a = account(accountId);
        JSONObject next = copy(a.config);
        try {
            for (Iterator<String> it = changes.keys(); it.hasNext(); ) {
                String key = it.next();
                if (!"criteriaVersion".equals(key)) next.put(key, changes.get(key));
            }
            next.put("criteriaVersion", "server-v" + ++a.revision);
        } catch (JSONException e) {
            throw new Failure(400, "Configuração inválida.");
        }
        a.config = next;
        return copy(next);
    }

    public synchronized JSONObject startJourney(String accountId) {
        Account a = account(accountId);
        if (a.journey == null) {
            try {
                a.journey = new JSONObject().put("id", "j" + nextId++).put("status", "active")
                    .put("startedAt", System.currentTimeMillis()).put("offers", new JSONArray()).put("offerCount", 0);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return copy(a.journey);
    }

    public synchronized void stopJourney(String accountId) { account(accountId).journey = null; }

    /** POST /api/journeys/current {event: start|stop, startedAt, endedAt?}: a journey event recorded on the device. */
    synchronized JSONObject journeyEvent(String accountId, JSONObject body) throws JSONException {
        String event = body.optString("event");
        if ("start".equals(event)) {
            startJourney(accountId);
            Account a = account(accountId);
            if (body.optLong("startedAt") > 0) a.journey.put("startedAt", body.optLong("startedAt"));
            return new JSONObject().put("journey", copy(a.journey));
        }
        if (!"stop".equals(event)) throw new Failure(400, "Evento de jornada inválido.");
        stopJourney(accountId);
        return new JSONObject().put("journey", JSONObject.NULL).put("endedAt", body.optLong("endedAt", System.currentTimeMillis()));
    }

    // ---- endpoints' work ----

    /** GET /api/state: the account (never premium), the day's entries, km entries, rides and totals. */
    synchronized JSONObject state(String accountId) throws JSONException {
        Account a = account(accountId);
        String today = today();
        long income = 0, expense = 0;
        JSONArray entries = new JSONArray();
        for (JSONObject e : a.entries) {
            if (!today.equals(e.optString("dateKey"))) continue;
            entries.put(copy(e));
            if ("income".equals(e.optString("type"))) income += e.optLong("valueCents");
            else expense += e.optLong("valueCents");
        }
        return new JSONObject().put("dateKey", today)
            .put("account", new JSONObject().put("id", a.id).put("premiumAccess", false)
                .put("premiumPlan", "").put("premiumValidUntilMs", 0))
            .put("entries", entries).put("kmEntries", ofDay(a.kmEntries, today)).put("rides", ofDay(a.rides, today))
            .put("totals", new JSONObject().put("incomeCents", income).put("expenseCents", expense)
                .put("netCents", income - expense))
            .put("settings", new JSONObject().put("fuelPriceCents", a.config.optLong("fuelPriceCents", 620))
                .put("consumption", a.config.optDouble("consumption", 10.0)))
            .put("copilotPreferences", copy(a.config))
            .put("journey", a.journey == null ? JSONObject.NULL : copy(a.journey));
    }

    /** GET /api/journeys/current. */
    synchronized JSONObject currentJourney(String accountId) throws JSONException {
        JSONObject j = account(accountId).journey;
        return new JSONObject().put("journey", j == null ? JSONObject.NULL : copy(j));
    }

    /** POST /api/journey-offers/current: the offer joins the active journey. */
    synchronized JSONObject addJourneyOffer(String accountId, JSONObject offer) throws JSONException {
        Account a = account(accountId);
        if (a.journey == null) throw new Failure(409, "Nenhuma jornada ativa.");
        JSONObject item = copy(offer).put("id", "o" + nextId++).put("receivedAt", Instant.now().toString());
        a.journey.getJSONArray("offers").put(item);
        a.journey.put("offerCount", a.journey.getJSONArray("offers").length());
        return new JSONObject().put("journey", copy(a.journey)).put("offer", item);
    }

    /** POST /api/rides: the reported ride is kept under its dateKey. */
    synchronized JSONObject addRide(String accountId, JSONObject body) throws JSONException {
        Account a = account(accountId);
        if (!body.has("valueCents") || body.optLong("valueCents", -1) < 0) throw new Failure(400, "Valor da corrida inválido.");
        JSONObject ride = copy(body).put("id", "r" + nextId++).put("dateKey", dateKey(body))
            .put("createdAt", Instant.now().toString());
        a.rides.add(ride);
        return new JSONObject().put("ride", copy(ride));
    }

    /** POST /api/entries: an income or expense; answers the refreshed state with the entry. */
    synchronized JSONObject addEntry(String accountId, JSONObject body) throws JSONException {
        Account a = account(accountId);
        String type = body.optString("type");
        if (!"income".equals(type) && !"expense".equals(type)) throw new Failure(400, "Tipo de lançamento inválido.");
        if (body.optLong("valueCents", 0) <= 0) throw new Failure(400, "Informe um valor maior que zero.");
        JSONObject entry = copy(body).put("id", "e" + nextId++).put("dateKey", dateKey(body))
            .put("valueCents", body.optLong("valueCents")).put("createdAt", Instant.now().toString());
        a.entries.add(entry);
        return state(accountId).put("entry", copy(entry));
    }

    /** POST /api/km-entries: the day's kilometres; answers the refreshed state with the entry. */
    synchronized JSONObject addKmEntry(String accountId, JSONObject body) throws JSONException {
        Account a = account(accountId);
        double km = body.optDouble("km", body.optDouble("distanceKm", Double.NaN));
        if (!Double.isFinite(km) || km < 0) throw new Failure(400, "Informe os quilômetros rodados.");
        JSONObject entry = copy(body).put("id", "k" + nextId++).put("dateKey", dateKey(body))
            .put("createdAt", Instant.now().toString());
        a.kmEntries.add(entry);
        return state(accountId).put("entry", copy(entry));
    }

    /** PUT /api/areas/preferences {config}: kept as sent. */
    synchronized JSONObject putAreaPreferences(String accountId, JSONObject body) throws JSONException {
        JSONObject config = body.optJSONObject("config");
        if (config == null || (config.has("selectedIds") && config.optJSONArray("selectedIds") == null)) {
            throw new Failure(400, "Preferências de áreas inválidas.");
        }
        account(accountId).areaPreferences = copy(config);
        return new JSONObject().put("config", copy(config)).put("updatedAt", Instant.now().toString());
    }

    /**
     * POST /api/areas/community/ratings {areaId, level}: a pending vote until the next consolidation,
     * filed under the region that holds the cell (its resolution-6 H3 parent, as the app asks for regions).
     */
    synchronized JSONObject rateArea(String accountId, JSONObject body) throws JSONException {
        Account a = account(accountId);
        String cellId = body.optString("cell_id", body.optString("cellId", body.optString("areaId")));
        int level = body.optInt("level", 0);
        if (!cellId.matches("h3:89[0-9a-f]{13}")) throw new Failure(400, "Área inválida.");
        if (level < 1 || level > 3) throw new Failure(400, "Nível inválido.");
        String regionId = h3.cellToParentAddress(cellId.substring(3), REGION_RESOLUTION);
        String day = today();
        int count = a.ratingsByDay.getOrDefault(day, 0);
        if (count >= DAILY_RATING_LIMIT) throw new Failure(429, "Limite diário de avaliações atingido.");
        a.ratingsByDay.put(day, count + 1);
        Region region = regions.computeIfAbsent(regionId, k -> new Region());
        Cell cell = region.cells.computeIfAbsent(cellId, k -> new Cell());
        cell.votes.put(a.id, level);
        cell.pending = true;
        region.version++;
        return new JSONObject().put("cell_id", cellId).put("level", level).put("pending", true)
            .put("region", regionId).put("remainingToday", DAILY_RATING_LIMIT - count - 1);
    }

    /** Each pending cell takes the rounded mean of its votes (one per driver); changed regions move on. */
    public synchronized void consolidate() {
        String now = Instant.now().toString();
        for (Region region : regions.values()) {
            boolean changed = false;
            for (Cell cell : region.cells.values()) {
                if (!cell.pending) continue;
                double sum = 0;
                for (int v : cell.votes.values()) sum += v;
                cell.level = (int) Math.max(1, Math.min(3, Math.round(sum / cell.votes.size())));
                cell.contributors = cell.votes.size();
                cell.evaluatedAt = now;
                cell.pending = false;
                changed = true;
            }
            if (changed) region.version++;
        }
        lastConsolidation = System.currentTimeMillis();
    }

    /** GET /api/areas/community?regions=a,b&versions=,7: cells only for regions whose version differs. */
    synchronized JSONObject communityAreas(String regionsParam, String versionsParam) throws JSONException {
        if (System.currentTimeMillis() - lastConsolidation >= CONSOLIDATION_MS) consolidate();
        String[] ids = regionsParam == null ? new String[0] : regionsParam.split(",", -1);
        String[] versions = versionsParam == null ? new String[0] : versionsParam.split(",", -1);
        if (regionsParam == null || regionsParam.isEmpty() || ids.length > 50) throw new Failure(400, "Regiões inválidas.");
        JSONArray out = new JSONArray();
        for (int i = 0; i < ids.length; i++) {
            String id = validRegion(ids[i]);
            Region region = regions.get(id);
            String version = String.valueOf(region == null ? 0 : region.version);
            boolean changed = !version.equals(i < versions.length ? versions[i].trim() : "");
            JSONObject item = new JSONObject().put("id", id).put("changed", changed).put("version", version);
            if (changed) {
                JSONArray cells = new JSONArray();
                if (region != null) for (Map.Entry<String, Cell> e : region.cells.entrySet()) {
                    Cell c = e.getValue();
                    cells.put(new JSONObject().put("cell_id", e.getKey()).put("level", c.level)
                        .put("contributors", c.contributors).put("pending", c.pending)
                        .put("evaluated_at", c.evaluatedAt == null ? JSONObject.NULL : c.evaluatedAt));
                }
                item.put("cells", cells);
            }
            out.put(item);
        }
        return new JSONObject().put("regions", out)
            .put("lastConsolidation", Instant.ofEpochMilli(lastConsolidation).toString());
    }

    /**
     * POST /api/overfly/evaluate: the offer's value per hour and per km and its passenger rating,
     * each rated good / attention / bad against the account's criteria (target and attention
     * floors); the decision is the worst of the metrics the criteria mode selects, "empty" when
     * one of them cannot be computed. Costs per km, when set, give the profit.
     */
    synchronized JSONObject evaluate(String accountId, JSONObject offer) throws JSONException {
        JSONObject c = account(accountId).config;
        long value = offer.optLong("valueCents", 0);
        if (value <= 0) throw new Failure(400, "Oferta sem valor.");
        Double km = positive(offer, "distanceKm", "totalDistanceKm", "pickupDistanceKm", "tripDistanceKm");
        Double minutes = positive(offer, "durationMinutes", "totalDurationMinutes", "pickupDurationMinutes", "tripDurationMinutes");
        double rated = offer.optDouble("rating", Double.NaN);
        Double rating = Double.isFinite(rated) ? rated : null;
        Long hourRate = minutes == null ? null : Math.round(value * 60.0 / Math.round(minutes));
        Long kmRate = km == null ? null : Math.round(value / km);
        double minRating = c.optDouble("minPassengerRating", 4.5);
        String hour = classify(hourRate, c.optDouble("targetHourCents", 5000), c.optDouble("attentionHourCents", 4000));
        String perKm = classify(kmRate, c.optDouble("targetKmCents", 250), c.optDouble("attentionKmCents", 180));
        String rate = classify(rating, minRating, c.optDouble("attentionPassengerRating", Math.max(0, minRating - 0.2)));
        String mode = c.optString("criteriaMode", "hour-km").trim().toLowerCase();
        if ("both".equals(mode)) mode = "hour-km";
        if (!mode.matches("none|hour|km|rating|hour-km|hour-rating|km-rating|all")) mode = "hour-km";
        List<String> chosen = new ArrayList<>();
        for (String part : new String[] {"hour", "km", "rating"}) {
            if ("all".equals(mode) || ("-" + mode + "-").contains("-" + part + "-")) {
                chosen.add("hour".equals(part) ? hour : "km".equals(part) ? perKm : rate);
            }
        }
        String decision = chosen.isEmpty() || chosen.contains("empty") ? "empty"
            : chosen.contains("bad") ? "bad" : chosen.contains("attention") ? "attention" : "good";
        String label = "good".equals(decision) ? "Boa corrida" : "attention".equals(decision) ? "Atenção"
            : "bad".equals(decision) ? "Não compensa" : "—";
        Object profitCents = JSONObject.NULL, profitPercent = JSONObject.NULL;
        double fuel = c.optDouble("fuelCostPerKmExactCents", Double.NaN), fixed = c.optDouble("fixedCostPerKmExactCents", Double.NaN);
        if (km != null && (Double.isFinite(fuel) || Double.isFinite(fixed))) {
            long profit = value - (Double.isFinite(fuel) ? Math.round(fuel * km) : 0) - (Double.isFinite(fixed) ? Math.round(fixed * km) : 0);
            profitCents = profit;
            profitPercent = Math.round(profit * 100.0 / value);
        }
        JSONObject evaluation = new JSONObject().put("valueCents", value)
            .put("hourRateCents", hourRate == null ? JSONObject.NULL : hourRate)
            .put("kmRateCents", kmRate == null ? JSONObject.NULL : kmRate)
            .put("rating", rating == null ? JSONObject.NULL : rating)
            .put("statuses", new JSONObject().put("hour", hour).put("km", perKm).put("rating", rate))
            .put("decisionStatus", decision).put("decisionLabel", label).put("criteriaMode", mode)
            .put("cardMode", c.optString("overflyCardMode", "both"))
            .put("distanceKm", km == null ? JSONObject.NULL : km)
            .put("durationMinutes", minutes == null ? JSONObject.NULL : Math.round(minutes))
            .put("platform", offer.optString("platform", "Outra"))
            .put("profitCents", profitCents).put("profitPercent", profitPercent)
            .put("overflyProfitMode", c.optString("overflyProfitMode", "none"))
            .put("overflyLayout", c.optString("overflyLayout", "horizontal"))
            .put("criteriaVersion", c.optString("criteriaVersion"));
        return new JSONObject().put("evaluation", evaluation)
            .put("voiceAlerts", c.optBoolean("voiceAlerts", true)).put("soundAlerts", c.optBoolean("soundAlerts", true))
            .put("soundProfile", c.optString("soundProfile", "bell"))
            .put("overflyProfitMode", c.optString("overflyProfitMode", "none"))
            .put("overflyTheme", c.optString("overflyTheme", "dark"))
            .put("overflyLayout", c.optString("overflyLayout", "horizontal"))
            .put("criteriaVersion", c.optString("criteriaVersion"));
    }

    // ---- helpers ----

    static String classify(Number n, double good, double attention) {
        if (n == null || !Double.isFinite(n.doubleValue())) return "empty";
        return n.doubleValue() >= good ? "good" : n.doubleValue() >= attention ? "attention" : "bad";
    }

    /** The total under the first key, else the sum of the two parts; null when not positive. */
    static Double positive(JSONObject o, String total, String alias, String part1, String part2) {
        double t = o.optDouble(total, o.optDouble(alias, Double.NaN));
        if (!(Double.isFinite(t) && t > 0)) {
            double a = o.optDouble(part1, 0), b = o.optDouble(part2, 0);
            t = (Double.isFinite(a) && a > 0 ? a : 0) + (Double.isFinite(b) && b > 0 ? b : 0);
        }
        return t > 0 ? t : null;
    }

    static String dateKey(JSONObject body) {
        String key = body.optString("dateKey", "");
        if (key.isEmpty()) return today();
        if (!key.matches("\\d{4}-\\d{2}-\\d{2}")) throw new Failure(400, "Data inválida.");
        return key;
    }

    static String validRegion(String id) {
        String t = id == null ? "" : id.trim();
        if (!t.matches("[A-Za-z0-9_.:-]{1,64}")) throw new Failure(400, "Região inválida.");
        return t;
    }

    static JSONArray ofDay(List<JSONObject> items, String day) {
        JSONArray out = new JSONArray();
        for (JSONObject o : items) if (day.equals(o.optString("dateKey"))) out.put(copy(o));
        return out;
    }

    static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
