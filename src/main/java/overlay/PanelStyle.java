package overlay;

/**
 * The look of an offer-card panel: dark or light, and its opacity in percent.
 */
public class PanelStyle {
    public final boolean dark;
    public final int opacity;

    public PanelStyle(boolean dark, int opacity) {
        this.dark = dark;
        this.opacity = opacity;
    }
}
