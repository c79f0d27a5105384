package app.component;

import content.OverlayRequest;

/**
 * The key of one tracked offer session: the ride app's package (its bucket), the session's own id
 * (the token the service compares), the offer's identity key and id, its history id (the offer's
 * id: its evidence files are saved under it), the key of the driver window that owns it (the
 * request's key), and the session id again (the request's text). It is the request its driver
 * window shows, the session id being the request's type: two keys of one session and text show
 * the same card.
 */
public final class CacheKey extends OverlayRequest {
    public final Object packageName;
    public final Object id;
    public final Object offerKey;
    public final Object offerId;
    public final Object historyId;

    public CacheKey(String packageName, String id, String offerKey, String offerId, String historyId, String ownerKey, String text) {
        super(ownerKey == null ? "" : ownerKey, id == null ? "" : id, text == null ? "" : text);
        this.packageName = packageName == null ? "" : packageName;
        this.id = id == null ? "" : id;
        this.offerKey = offerKey == null ? "" : offerKey;
        this.offerId = offerId == null ? "" : offerId;
        this.historyId = historyId == null ? "" : historyId;
    }

    /** The session's token: its id. */
    public final String token() {
        return (String) this.id;
    }

    /** The package and the token, as one string. */
    public final String value() {
        return this.packageName + "/" + this.id;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof CacheKey)) return false;
        CacheKey key = (CacheKey) other;
        return this.packageName.equals(key.packageName) && this.id.equals(key.id);
    }

    @Override
    public int hashCode() {
        return this.packageName.hashCode() * 31 + this.id.hashCode();
    }

    @Override
    public String toString() {
        return value();
    }
}
