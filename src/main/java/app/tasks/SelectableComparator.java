package app.tasks;

import java.util.Comparator;

import org.json.JSONObject;

/**
 * Orders recording entries of the manifest. Kind 1 (the recordings list) puts the newest first by
 * startedAt, and entries started in the same millisecond by file name.
 */
public final class SelectableComparator implements Comparator<Object> {
    public final int kind;

    public SelectableComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (kind) {
            default:
                JSONObject a = (JSONObject) first;
                JSONObject b = (JSONObject) second;
                int byStart = Long.compare(b.optLong("startedAt", 0L), a.optLong("startedAt", 0L));
                return byStart != 0 ? byStart : b.optString("filename").compareTo(a.optString("filename"));
        }
    }
}
