package overlay;

/**
 * Receives a tap on an offer-card panel.
 */
public interface PanelActions {
    void onPanelClicked(OverlayPanel panel);
}
