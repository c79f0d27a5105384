/*
 * Delays refreshes of the areas map screen while its text changes. Each change cancels the
 * activity's pending refresh runnable and posts it again 180 ms later on the activity's main
 * handler, so a burst of edits leads to a single refresh once the changes stop.
 */
package app.overlay;

import android.text.Editable;
import android.text.TextWatcher;

import br.com.obrevex.copilot.AreasMapActivity;

public final class AreasMapTextWatcher implements TextWatcher {
    public final AreasMapActivity activity;

    public AreasMapTextWatcher(AreasMapActivity areasMapActivity) {
        this.activity = areasMapActivity;
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    // Debounces refreshes while the user is typing.
    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Removing the runnable before posting keeps at most one refresh queued. For example, four
        // characters typed 100 ms apart run the refresh once, 180 ms after the last one.
        this.activity.mainHandler.removeCallbacks(this.activity.refreshRunnable);
        AreasMapActivity areasMapActivity = this.activity;
        areasMapActivity.mainHandler.postDelayed(areasMapActivity.refreshRunnable, 180L);
    }
}
