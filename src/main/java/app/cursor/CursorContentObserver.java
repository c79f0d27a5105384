/*
 * Requeries the SuggestionsAdapter's cursor whenever its content changes, if autoRequery is on,
 * and records in dataValid whether the requery succeeded.
 */
package app.cursor;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import app.widget.SuggestionsAdapter;

/**
 * Content Observer which allows the SuggestionsAdapter to listen for changes to its Cursor.
 */
public final class CursorContentObserver extends ContentObserver {
    public final SuggestionsAdapter owner;

    public CursorContentObserver(SuggestionsAdapter owner) {
        // A Handler built with no arguments uses the Looper of the constructing thread, so
        // onChange is delivered there and that thread must have a Looper.
        super(new Handler());
        this.owner =  owner;
    }

    @Override
    public final boolean deliverSelfNotifications() {
        // Returning true means changes the adapter makes itself also trigger a requery.
        return true;
    }

    @Override
    public final void onChange(boolean selfChange) {
        if (owner.autoRequery) {
            Cursor c = owner.cursor;
            // A missing or closed cursor is left alone, so requery is never called on it.
            if (c != null && !c.isClosed()) {
                owner.dataValid = owner.cursor
                        .requery();
            }
        }
    }

}
