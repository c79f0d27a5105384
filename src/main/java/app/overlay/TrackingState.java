package app.overlay;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Mutable holder with no locking. It starts inactive, unpaused and with empty collections.
 */
public final class TrackingState {
    public boolean active = false;
    public boolean paused = false;
    public boolean pendingStop = false;
    public final ArrayList<CopilotSnippet> notifications = new ArrayList<>();
    public final HashSet<String> keys = new HashSet<>();

    public TrackingState() {
    }
}
