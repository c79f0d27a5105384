// Stand-in for datatransport's cursor lambdas of SQLiteEventStore under the name the code calls.
// Kind 2 counts the old events being deleted, per transport, as dropped for their age.
package app.scheduling;

import android.database.Cursor;

import app.functions.Function;
import app.storage.SchedulerQueue;

public final class RowCallback implements Function {
    /** The dropped-event reason for events deleted for being too old. */
    public static final int REASON_MESSAGE_TOO_OLD = 1;

    public final int kind;
    public final Object target;

    public RowCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object map(Object input) {
        switch (this.kind) {
            case 2: {
                SchedulerQueue store = (SchedulerQueue) this.target;
                Cursor cursor = (Cursor) input;
                // Each row is "COUNT(*), transport_name".
                while (cursor.moveToNext()) {
                    store.recordDropped(cursor.getInt(0), REASON_MESSAGE_TOO_OLD, cursor.getString(1));
                }
                return null;
            }
            default:
                throw new IllegalStateException("RowCallback kind " + this.kind + " has no caller");
        }
    }
}
