/*
 * A DataSetObserver shared by two kinds of owner, chosen by id. With id 0 the owner is a
 * SuggestionsAdapter, and dataValid is updated before the change or invalidation is forwarded. Any
 * other id treats the owner as a LocationFix, whose popup is refreshed on change and dismissed on
 * invalidation.
 */
package app.cursor;

import android.database.DataSetObserver;

import app.widget.LocationFix;
import app.widget.SuggestionsAdapter;

public final class AdapterDataObserver extends DataSetObserver {
    public final Object owner;
    public final int id;

    public AdapterDataObserver(int id, Object owner) {
        this.id = id;
        this.owner = owner;
    }

    @Override
    public final void onChanged() {
        switch (id) {
            case 0:
                SuggestionsAdapter adapter1 = (SuggestionsAdapter) owner;
                // dataValid is set before notifying, so listeners that react to the change see the
                // adapter as valid.
                adapter1.dataValid = true;
                adapter1.notifyDataSetChanged();
                break;
            default:
                LocationFix queue = (LocationFix) owner;
                // Changes that arrive while the popup is hidden are ignored.
                if (queue.popup.isShowing()) {
                    queue.update();
                }
                
                break;
        }

    }

    @Override
    public final void onInvalidated() {
        switch (id) {
            case 0:
                SuggestionsAdapter adapter1 = (SuggestionsAdapter) owner;
                // Clearing dataValid before the notification lets listeners that react to it see
                // the adapter as invalid.
                adapter1.dataValid = false;
                adapter1.notifyDataSetInvalidated();
                break;
            default:
                LocationFix queue = (LocationFix) owner;
                queue.dismiss();
                break;
        }

    }
}
