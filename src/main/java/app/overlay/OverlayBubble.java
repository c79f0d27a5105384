package app.overlay;

import app.camera.ComponentHolder;
import app.component.CacheKey;

import overlay.OverlayEntry;
import overlay.OverlayPanel;

/**
 * One ride app's offer card on a tablet, floating over that app's window: the window entry (key:
 * the app's package, root and params: the window, display: the app window's region the card is
 * kept in, dockedSide: docked on the right, fractions: the position across and down the region)
 * with the card view, the offer it shows, and the drag state.
 */
public final class OverlayBubble extends OverlayEntry {
    /** The driver windows that own this card. */
    public final ComponentHolder service;
    public final CopilotCardView bubbleView;
    /** The offer key the card shows; layoutHandler holds the one shown when a drag began. */
    public CacheKey gestureHandler;
    public CacheKey layoutHandler;
    public float dragX;
    public float dragY;
    public int offsetX;
    public int offsetY;
    /** A drag moved beyond the touch slop. */
    public boolean visible;
    public boolean dragging;
    /** The card has been drawn in place for its offer. */
    public boolean snapped;

    public OverlayBubble(ComponentHolder service, String key, CopilotCardView bubbleView) {
        super(service, key, new OverlayPanel(bubbleView.getContext(), bubbleView));
        this.service = service;
        this.bubbleView = bubbleView;
    }
}
