/*
 * Abstract base for trackers whose integer state starts at -1. isActive is true for any state
 * above -1, and isReady is true only when the state is exactly 1. Subclasses implement the
 * callbacks and reset.
 */
package app.segment;

import app.geo.BoundsBox;

public abstract class PhaseTracker {
    public int state;

    public PhaseTracker() {
        super();
        this.state = -1;
    }

    public abstract boolean accepts(boolean flag);

    public abstract void applyTriple(int first, int second, int third);

    public abstract void onPair(BoundsBox first, BoundsBox second);

    public void onRange(int start, int end) {
    }

    public boolean supports(boolean flag) {
        return false;
    }

    public abstract void reset();

    public final boolean isActive() {
        return this.state > -1;
    }

    public final boolean isReady() {
        return this.state == 1;
    }
}
