package overlay;

import content.OverlayRequest;

/**
 * The content bound to one offer-card window; cleared when the window is reset or removed.
 */
public class OverlayContent {
    public CharSequence text;

    public CharSequence bind(OverlayRequest request, ContentSource source) {
        text = source != null ? source.contentFor(request) : (CharSequence) request.text;
        return text;
    }

    public void clear() {
        text = null;
    }
}
