package app.overlay;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The screenshot requests in flight, by request id. One request per package is pending at a time.
 * Guarded by its own lock.
 */
public final class CaptureState {
    public final HashMap<Long, CellDetails> requests = new HashMap<>();
    public CellDetails pendingRequest;
    public String pendingTarget;
    public final HashSet<String> seenKeys = new HashSet<>();
    public boolean locked;

    /** The cell is still the request held under its id. */
    public static boolean isCurrent(HashMap<Long, CellDetails> requests, CellDetails cell) {
        return cell != null && requests.get(cell.id) == cell;
    }

    public synchronized boolean isValid(CellDetails cell) {
        return !locked && isCurrent(requests, cell);
    }
}
