package content;

/**
 * What one offer-card window shows: the window's key (the account or package it belongs to), the
 * kind of content and its text. Two requests with the same type and text show the same thing.
 */
public class OverlayRequest {
    public final Object key;
    public final Object text;
    private final String type;

    public OverlayRequest(String key, String type, String text) {
        this.key = key;
        this.type = type;
        this.text = text;
    }

    public String type() {
        return type;
    }
}
