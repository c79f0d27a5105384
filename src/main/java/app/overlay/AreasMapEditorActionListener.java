/*
 * Handles the editor action of a search field by asking the map activity to refilter its search
 * results, whatever the action id or key event.
 */
package app.overlay;

import android.view.KeyEvent;
import android.widget.TextView;

import br.com.obrevex.copilot.AreasMapActivity;

public final class AreasMapEditorActionListener implements TextView.OnEditorActionListener {
    public final AreasMapActivity activity;

    public AreasMapEditorActionListener(AreasMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        this.activity.filterSearchResults();
        // Returning true marks the action as consumed.
        return true;
    }
}
