/*
 * Receives a string and shows it in the given label, but only while the activity is alive and has
 * a dialog open.
 */
package app.overlay;

import android.widget.TextView;

import br.com.obrevex.copilot.AreasMapActivity;

import java.util.function.Consumer;

public final class AreasMapTextConsumer implements Consumer {
    public final AreasMapActivity activity;
    public final TextView label;

    public AreasMapTextConsumer(AreasMapActivity activity, TextView label) {
        this.activity = activity;
        this.label = label;
    }

    @Override
    public final void accept(Object value) {
        // The cast runs before the check, so a non-String value throws ClassCastException.
        String text = (String) value;
        AreasMapActivity activity = this.activity;
        if (activity.isAlive() && activity.activeDialog != null) {
            this.label.setText(text);
        }
    }
}
