/*
 * Records phase, settings reference, profile, timestamps and a label from a RecordingSession at
 * construction. A null session gives phase 1, zero times, a null profile and an empty label.
 * profile is the same object the session holds, not a copy.
 */
package app.overlay;

import app.component.CacheKey;

// Cópia imutável do estado de uma sessão de gravação.
public final class SessionSnapshot {
    public final int phase;
    public final CacheKey settings;
    public final OfferData profile;
    public final long startedAt;
    public final long updatedAt;
    public final String label;
    public final boolean visible;

    public SessionSnapshot(RecordingSession session, boolean visible) {
        phase = session == null ? 1 : session.phase;
        // toRef is called even when session is null.
        settings = RequestQueue.toRef(session);
        profile = session == null ? null : session.profile;
        startedAt = session == null ? 0L : session.startedAt;
        updatedAt = session == null ? 0L : session.updatedAt;
        // The label is the profile's sourceEventId, or empty if either the profile or the id is
        // null.
        label = session == null || session.profile == null || session.profile.sourceEventId == null
            ? "" : session.profile.sourceEventId;
        this.visible = visible;
    }
}
