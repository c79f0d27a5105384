// Stand-in for datatransport's SQLiteEventStore under the name the code calls: the events table and the
// dropped-events counts in one SQLite database.
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.functions.Function;

public class SchedulerQueue extends SQLiteOpenHelper implements ClientMetricsSource, EventCleaner {
    /** The store's time source. */
    public interface Clock {
        long getTime();
    }

    /** The store's limits. */
    public static final class Config {
        public final long maxAgeMillis;

        public Config(long maxAgeMillis) {
            this.maxAgeMillis = maxAgeMillis;
        }
    }

    public final Clock clock;
    public final Config config;

    public SchedulerQueue(Context context, String databaseName, Clock clock, Config config) {
        super(context, databaseName, null, 1);
        this.clock = clock;
        this.config = config;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, transport_name TEXT NOT NULL, timestamp_ms INTEGER NOT NULL, payload BLOB)");
        db.execSQL("CREATE TABLE log_event_dropped (log_source TEXT NOT NULL, reason INTEGER NOT NULL, events_dropped_count INTEGER NOT NULL, PRIMARY KEY(log_source, reason))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    /** Adds count to the dropped events of one log source and reason. */
    public void recordDropped(long count, int reason, String logSource) {
        SQLiteDatabase db = getDatabase();
        String[] key = {logSource, Integer.toString(reason)};
        try (Cursor cursor = db.rawQuery("SELECT 1 FROM log_event_dropped WHERE log_source = ? AND reason = ?", key)) {
            if (cursor.moveToFirst()) {
                db.execSQL("UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + " + count + " WHERE log_source = ? AND reason = ?", key);
                return;
            }
        }
        ContentValues values = new ContentValues();
        values.put("log_source", logSource);
        values.put("reason", reason);
        values.put("events_dropped_count", count);
        db.insert("log_event_dropped", null, values);
    }

    /** Hands the cursor to the function and closes it afterwards. */
    public static Object queryWith(Cursor cursor, Function function) {
        try {
            return function.map(cursor);
        } finally {
            cursor.close();
        }
    }
}
