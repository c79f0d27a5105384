package app.overlay;

import app.component.CacheKey;
import br.com.obrevex.copilot.OfferNotificationService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The offer tracker's sessions, one per ride app (by normalized package): each holds the app's
 * current offer and its presence state, 1 IDLE, 2 CANDIDATE, 3 COMPLETE, 4 VISIBLE, 5
 * ABSENCE_PENDING, 6 SUSPENDED_UNVERIFIED, 7 FINISHED. Each call returns the step it made as a
 * TransitionEvent, with its outcome: 1 no change, 2 new offer, 3 the same offer back after an
 * absence, 4 the offer changed, 5 card shown, 6 card updated, 7 finished (hide it).
 * An offer missing from its notification is kept ABSENCE_GRACE_MS before it finishes. Callers
 * hold the tracker's lock.
 */
public final class RequestQueue {
    /** How long an offer may be missing before it finishes. */
    public static final long ABSENCE_GRACE_MS = 1500L;
    /** Reason of a finish when the copilot is turned off: not a confirmed end of the offer. */
    public static final int REASON_DISABLED = 13;

    public final LinkedHashMap<String, RecordingSession> sessions = new LinkedHashMap<>();
    public String activeKey = "";

    public static String normalize(String packageName) {
        return OfferNotificationService.normalizeKey(packageName);
    }

    /** The key that callers hold for a session; null for none. */
    public static CacheKey toRef(RecordingSession session) {
        if (session == null) return null;
        String offerKey = AreaUtils.offerKey(session.key, session.profile);
        // The offer's id (its history id too) names its evidence files.
        return new CacheKey(session.key, session.id, offerKey, session.digest, session.digest, session.key, session.id);
    }

    public final synchronized SessionSnapshot peek(String packageName) {
        RecordingSession session = packageName == null ? null : this.sessions.get(normalize(packageName));
        return new SessionSnapshot(session, session != null && isActive(session));
    }

    /** The session the key names: same app, same session id (a finished one stays until the app's next offer). */
    public final synchronized RecordingSession findEntry(CacheKey key) {
        if (key == null) return null;
        RecordingSession session = this.sessions.get(normalize((String) key.packageName));
        if (session == null || !session.id.equals(key.id)) return null;
        return session;
    }

    public final boolean isActive(RecordingSession session) {
        return session != null && (session.phase == 3 || session.phase == 4 || session.phase == 5);
    }

    /** Forgets what was shown: every card is drawn anew on the next decision. */
    public final synchronized void invalidate() {
        for (RecordingSession session : this.sessions.values()) {
            session.elapsed = 0L;
            session.running = false;
        }
    }

    public final synchronized ArrayList listKeys() {
        ArrayList keys = new ArrayList();
        for (RecordingSession session : this.sessions.values()) {
            if (session.phase != 7) keys.add(session.key);
        }
        return keys;
    }

    public final synchronized void reset() {
        this.sessions.clear();
        this.activeKey = "";
    }

    private static TransitionEvent event(int outcome, int from, RecordingSession session, boolean positive, boolean negative, int reasonId, int absenceReason) {
        return new TransitionEvent(outcome, from, session.phase, toRef(session), session.profile, positive, negative, reasonId, absenceReason,
                session.phase == 5 ? session.startedAt : 0L, session.phase == 5 ? session.updatedAt : 0L);
    }

    private static void clearAbsence(RecordingSession session) {
        session.startedAt = 0L;
        session.updatedAt = 0L;
    }

    /** A complete offer read for the app: a new session, the same offer, or a change of it. */
    public final synchronized TransitionEvent evaluate(String packageName, OfferData offer, long now) {
        String key = normalize(packageName);
        this.activeKey = key;
        RecordingSession session = this.sessions.get(key);
        String offerKey = AreaUtils.offerKey(key, offer);
        if (session == null || session.phase == 7 || !offerKey.equals(AreaUtils.offerKey(key, session.profile))) {
            session = new RecordingSession(key, now, 0L, offer, 0L);
            this.sessions.put(key, session);
            return event(2, 1, session, false, false, 0, 0);
        }
        int from = session.phase;
        String hash = AreaUtils.offerHash(offer);
        if (!hash.equals(session.digest)) {
            session.profile = offer;
            session.digest = hash;
            boolean wasAbsent = from == 5 || from == 6;
            if (wasAbsent) clearAbsence(session);
            session.phase = session.running ? 4 : 3;
            return event(4, from, session, wasAbsent, false, 0, 0);
        }
        if (from == 5 || from == 6) {
            clearAbsence(session);
            session.phase = session.running ? 4 : 3;
            return event(3, from, session, true, false, 0, 0);
        }
        return event(1, from, session, false, false, 0, 0);
    }

    /** Whether the session's card is drawn now: 5 for a first show, 6 for an update, 1 for none. */
    public final synchronized TransitionEvent decide(CacheKey key, long now) {
        RecordingSession session = findEntry(key);
        if (session == null || !isActive(session)) {
            return new TransitionEvent(1, 1, 1, key, null, false, false, 0, 0, 0L, 0L);
        }
        int from = session.phase;
        if (session.running) {
            return event(6, from, session, false, false, 0, 0);
        }
        if (from == 3) session.phase = 4;
        return event(5, from, session, false, false, 0, 0);
    }

    /** The card was drawn. */
    public final synchronized void markRendered(CacheKey key, long now) {
        RecordingSession session = findEntry(key);
        if (session == null) return;
        session.running = true;
        if (session.elapsed <= 0L) session.elapsed = now;
    }

    /** Positive evidence with the offer's fingerprint: a pending absence is cancelled. */
    public final synchronized TransitionEvent confirmWithText(CacheKey key, int evidence, String offerHash, long now) {
        RecordingSession session = findEntry(key);
        if (session == null) {
            return new TransitionEvent(1, 1, 1, key, null, false, false, 0, 0, 0L, 0L);
        }
        int from = session.phase;
        if (offerHash != null && offerHash.equals(session.digest) && (from == 5 || from == 6)) {
            clearAbsence(session);
            session.phase = session.running ? 4 : 3;
            return event(1, from, session, true, false, 0, 0);
        }
        return event(1, from, session, false, false, 0, 0);
    }

    /** The screen shows this offer complete: same as a confirmation by fingerprint. */
    public final synchronized TransitionEvent markCompleted(CacheKey key, int evidence, String offerHash, long now) {
        return confirmWithText(key, evidence, offerHash, now);
    }

    /** The screen shows another offer than this one: the session finishes. */
    public final synchronized TransitionEvent markIncompatible(CacheKey key, long now) {
        RecordingSession session = findEntry(key);
        if (session == null || session.phase == 7) {
            return new TransitionEvent(1, 1, 1, key, null, false, false, 0, 0, 0L, 0L);
        }
        return finish(session, 0, 1);
    }

    /** The offer was not found where it was read: its absence starts (reason as given). */
    public final synchronized TransitionEvent schedule(String packageName, int absenceReason, String token, String detail, long now) {
        RecordingSession session = packageName == null ? null : this.sessions.get(normalize(packageName));
        if (session == null || !isActive(session) || (token != null && !token.isEmpty() && !token.equals(session.id))) {
            return new TransitionEvent(1, 1, 1, toRef(session), session == null ? null : session.profile, false, false, 0, 0, 0L, 0L);
        }
        int from = session.phase;
        if (from != 5) {
            session.phase = 5;
            session.startedAt = now;
            session.updatedAt = now + ABSENCE_GRACE_MS;
            session.message = detail == null ? "" : detail;
            return event(1, from, session, false, true, 0, absenceReason);
        }
        return event(1, from, session, false, false, 0, absenceReason);
    }

    /** Ends the app's session for the reason given (accepted, rejected, notification removed...). */
    public final synchronized TransitionEvent cancelByKey(String packageName, int reasonId, long now) {
        RecordingSession session = packageName == null ? null : this.sessions.get(normalize(packageName));
        if (session == null || session.phase == 7) {
            return new TransitionEvent(1, 1, 1, toRef(session), session == null ? null : session.profile, false, false, 0, 0, 0L, 0L);
        }
        return finish(session, reasonId, 0);
    }

    private TransitionEvent finish(RecordingSession session, int reasonId, int absenceReason) {
        int from = session.phase;
        TransitionEvent finished = new TransitionEvent(7, from, 7, toRef(session), session.profile, false, true, reasonId, absenceReason,
                session.startedAt, session.updatedAt);
        session.phase = 7;
        session.running = false;
        if (session.key.equals(this.activeKey)) this.activeKey = "";
        return finished;
    }

    /** Absences whose grace has run out finish. */
    public final synchronized List collectDue(long now) {
        ArrayList due = new ArrayList();
        for (RecordingSession session : new ArrayList<>(this.sessions.values())) {
            if (session.phase == 5 && session.updatedAt > 0L && now >= session.updatedAt) {
                due.add(finish(session, 0, 3));
            }
        }
        return due;
    }

    /** The copilot went off: every session finishes, unconfirmed. */
    public final synchronized ArrayList flushExpired(long now) {
        ArrayList expired = new ArrayList();
        for (RecordingSession session : new ArrayList<>(this.sessions.values())) {
            if (session.phase == 7) continue;
            expired.add(finish(session, REASON_DISABLED, 0));
        }
        return expired;
    }
}
