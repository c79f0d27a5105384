/*
 * Mutable record of one recording session. The id, key, creation time and byte limit are fixed at
 * construction, and the other fields change as the session runs.
 */
package app.overlay;

import java.util.UUID;

public final class RecordingSession {
    /**
     * A random UUID is made per instance, so sessions with the same key still get distinct ids.
     */
    public final String id = UUID.randomUUID().toString();
    public final String key;
    public final long createdAt;
    public final long limitBytes;
    public int state;
    public String message = "";
    public String digest;
    public int phase;
    public long startedAt;
    public long updatedAt;
    public long finishedAt;
    public int progress;
    public boolean cancelled;
    public boolean paused;
    public int failures;
    public OfferData profile;
    /** When the offer's card was first shown (elapsedRealtime), 0 while not shown. */
    public long elapsed;
    /** Whether the offer's card is on screen. */
    public boolean running;

    public RecordingSession(String key, long createdAt, long limitBytes, OfferData profile, long ignored) {
        this.key = key; this.createdAt = createdAt; this.limitBytes = limitBytes;
        // A new session starts in state 1 and phase 3. digest is computed once here from the
        // profile passed in.
        state = 1; digest = AreaUtils.offerHash(profile);
        this.profile = profile; phase = 3;
    }
}
