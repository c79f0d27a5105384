/*
 * Holds one final reference to an AreasMapActivity, fixed at construction.
 */
package app.overlay;

import br.com.obrevex.copilot.AreasMapActivity;

public final class ActivityRef {

    public final AreasMapActivity activity;

    public ActivityRef(AreasMapActivity activity) {
        this.activity = activity;
    }

}
