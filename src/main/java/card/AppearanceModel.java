package card;

/**
 * The offer card's look: its style ("model", e.g. classic or integrated) and which metrics it
 * shows, as bits: 1 km rate, 2 hour rate, 4 rating, 8 profit amount, 16 profit percent.
 */
public final class AppearanceModel {
    public final int metrics;
    public final String model;

    public AppearanceModel(int metrics, String model) {
        this.metrics = metrics;
        this.model = model;
    }

    public final boolean hasFlag(int flag) {
        return (this.metrics & flag) == flag;
    }
}
