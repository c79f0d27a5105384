package overfly;

import app.component.CacheKey;
import app.overlay.ParsedStops;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The risk-area alert of each shown offer, by the offer's token: the card takes the alert through
 * here, and the service clears them all when the risk settings change or the overlay goes away.
 */
public final class ApiClient {
    public final ConcurrentHashMap<String, ParsedStops> alerts = new ConcurrentHashMap<>();

    public ApiClient() {
    }

    /** Keeps the alert as the current one for the offer and hands it back. */
    public final ParsedStops resolveAlert(CacheKey key, ParsedStops alert) {
        if (key == null || alert == null) {
            return alert;
        }
        this.alerts.put(key.token(), alert);
        return alert;
    }

    public final void clear() {
        this.alerts.clear();
    }
}
