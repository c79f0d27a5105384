package overlay;

import content.OverlayRequest;

/**
 * Gives the text an offer-card window shows for a request.
 */
public interface ContentSource {
    CharSequence contentFor(OverlayRequest request);
}
