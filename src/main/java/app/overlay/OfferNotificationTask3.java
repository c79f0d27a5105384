/*
 * Runs one of several offer-service jobs, chosen by the kind passed at construction. Kind 5 is the
 * rescan: for each tracked session it looks for the offer among posted notifications, then
 * confirms it, reprocesses it or schedules an absence event, flushes due events and schedules the
 * next rescan. Kinds 8 and 9 clear service state: 8 first handles expired tracker events, and 9
 * also wipes the diagnostics log and every tracker queue. Both post teardown jobs of this same
 * class back to the main handler. Kind 6 syncs remote config, the other small kinds forward single
 * calls, and kinds above 9 rebroadcast each tracked offer identity.
 */
package app.overlay;

import android.os.Handler;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import app.camera.ComponentHolder;
import app.collect.OverlayFrame;
import app.component.CacheKey;
import br.com.obrevex.copilot.OfferNotificationService;
import camera.video.VideoSurfaceHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class OfferNotificationTask3 implements Runnable {
    /**
     * Selects the branch of run(): 0 hides the preview, 1 refreshes driver windows, 2 and 3 tear
     * down the overlay, 4 cancels the rescan, 5 rescans, 6 syncs config, 7 schedules a rescan, 8
     * runs clearAll, 9 runs resetAll, and any other value rebroadcasts.
     */
    public final int kind;
    public final OfferNotificationService service;

    public OfferNotificationTask3(OfferNotificationService service, int kind) {
        this.kind = kind;
        this.service = service;
    }

    /**
     * Disables copilot state. It clears the tokens, invalidates the current offer and flushes
     * events that have expired as of now. Those events go through handlePresenceChange before the
     * per-session maps and absence timers are dropped.
     */
    private final void clearAll() {
        OfferNotificationService service = this.service;
        service.activeToken = "";
        service.activeTokens.clear();
        service.invalidateOffer("copilot_disabled");
        // One monotonic timestamp is used, so every queue judges expiry against the same instant.
        long now = SystemClock.elapsedRealtime();
        VideoSurfaceHolder tracker = service.offerTracker;
        ArrayList expired;
        // Events are only collected under the tracker lock; handlePresenceChange is called after
        // the lock is released.
        synchronized (tracker) {
            expired = new ArrayList<>();
            // Without the flag, one shared queue in resource holds every event, and its flushed
            // list replaces the empty one.
            if (!tracker.flag) {
                expired = ((RequestQueue) tracker.resource).flushExpired(now);
            } else {
                // With the flag set, the events are kept in one queue per owner.
                for (RequestQueue queue : (Collection<RequestQueue>) ((LinkedHashMap) tracker.owner).values()) {
                    expired.addAll(queue.flushExpired(now));
                }
            }
        }

        for (Object event : expired) {
            service.handlePresenceChange((TransitionEvent) event);
        }

        service.cancelPendingFutures();
        service.lastEvidenceTimes.clear();
        service.stagedOffers.clear();
        service.presenceStates.clear();
        // A copy of the keys is iterated, so absenceTimers may change inside cancelAbsenceTimer
        // without disturbing the loop.
        for (Object key : new ArrayList<>(service.absenceTimers.keySet())) {
            service.cancelAbsenceTimer((String) key, "copilot_disabled");
        }

        service.cancelRescan();
        // Overlay teardown (kind 2) is queued on the main handler behind any work already posted
        // there.
        service.mainHandler.post(new OfferNotificationTask3(service, 2));
    }

    /**
     * Full reset: besides tokens and session maps, it empties the pending offer, the static
     * diagnostics log, every tracker queue and the owner map. It also removes absence-timer
     * callbacks from the worker handler before clearing the timer map.
     */
    private final void resetAll() {
        OfferNotificationService service = this.service;
        service.activeToken = "";
        service.activeTokens.clear();
        OverlayFrame pending = service.pendingOffer;
        // The pending offer frame is cleared under its own lock.
        synchronized (pending) {
            pending.current = null;
        }

        // Diagnostics are static and shared, so every field is cleared under DiagnosticsLog.lock.
        synchronized (DiagnosticsLog.lock) {
            DiagnosticsLog.evaluationEntries.clear();
            DiagnosticsLog.eventEntries.clear();
            DiagnosticsLog.lastSummary = "";
            DiagnosticsLog.lastActivityMillis = 0L;
            DiagnosticsLog.sessionCounter = 0L;
            DiagnosticsLog.eventCounter = 0L;
            DiagnosticsLog.lastStatus = "";
        }

        VideoSurfaceHolder tracker = service.offerTracker;
        // Unlike clearAll, the shared queue and every owner queue are reset whatever the flag, and
        // the owner map is then emptied.
        synchronized (tracker) {
            ((RequestQueue) tracker.resource).reset();
            for (RequestQueue queue : (Collection<RequestQueue>) ((LinkedHashMap) tracker.owner).values()) {
                queue.reset();
            }
            ((LinkedHashMap) tracker.owner).clear();
        }

        service.cancelPendingFutures();
        service.lastEvidenceTimes.clear();
        service.stagedOffers.clear();
        service.presenceStates.clear();
        service.riskSnapshot = null;
        // Null timers are skipped, and callbacks are removed only when a worker handler exists;
        // the map is cleared afterward in either case.
        for (AbsenceTimer timer : (Collection<AbsenceTimer>) service.absenceTimers.values()) {
            if (timer != null) {
                Handler workerHandler = service.workerHandler;
                if (workerHandler != null) {
                    workerHandler.removeCallbacks(timer.task);
                }
            }
        }

        service.absenceTimers.clear();
        service.cancelRescan();
        // Both jobs jump ahead of pending main-thread work, and the later post lands in front, so
        // teardown (kind 3) runs before hidePreview (kind 0).
        service.mainHandler.postAtFrontOfQueue(new OfferNotificationTask3(service, 0));
        service.mainHandler.postAtFrontOfQueue(new OfferNotificationTask3(service, 3));
    }

    @Override
    public final void run() {
        switch (this.kind) {
        case 0:
            this.service.hidePreview();
            return;
        case 1: {
            OfferNotificationService service = this.service;
            ComponentHolder driverWindows = service.driverWindows;
            // Without a driver windows holder, neither windows nor overlays are refreshed.
            if (driverWindows != null) {
                driverWindows.refreshAll();
                service.refreshOverlays(true);
            }

            return;
        }
        case 2:
            this.service.tearDownOverlay();
            return;
        case 3:
            this.service.tearDownOverlay();
            return;
        case 4:
            this.service.cancelRescan();
            return;
        case 5: {
            OfferNotificationService service = this.service;
            // The flag is cleared first, and a new rescan is scheduled at the end only while the
            // copilot is active; when it is inactive, the loop stops here.
            service.rescanScheduled = false;
            if (CopilotHelper.isCopilotActive(service)) {
                long now = SystemClock.elapsedRealtime();
                for (String sessionKey : (ArrayList<String>) service.offerTracker.listAllKeys()) {
                    SessionSnapshot snapshot = service.offerTracker.getEntry(sessionKey);
                    // Sessions labelled with the accessibility: prefix are skipped and never
                    // checked against posted notifications.
                    if (snapshot.label.startsWith("accessibility:")) {
                        continue;
                    }

                    CacheKey settings = snapshot.settings;
                    OfferData detected;
                    // Looks for the still posted notification of this offer.
                    lookup: {
                        // The block leaves detected set only through break lookup on a full match.
                        // Every other path falls through to detected = null: missing settings, an
                        // empty label or key, no matching notification, a failed recheck or a
                        // caught exception.
                        if (settings != null) {
                            String label = snapshot.label;
                            if (!label.isEmpty()) {
                                // The key derived from the label is compared with each posted
                                // notification's key; an empty result skips the search.
                                String expectedKey = AreaUtils.notificationKeyOf(label);
                                if (!expectedKey.isEmpty()) {
                                    try {
                                        StatusBarNotification[] activeNotifications = service.getActiveNotifications();
                                        if (activeNotifications != null) {
                                            for (StatusBarNotification notification : activeNotifications) {
                                                // A notification matches when its package equals the
                                                // settings package, ignoring case, and its key
                                                // equals the expected key exactly.
                                                if (notification != null && notification.getKey() != null
                                                        && ((String) settings.packageName).equalsIgnoreCase(notification.getPackageName())
                                                        && expectedKey.equals(notification.getKey())) {
                                                    detected = OfferNotificationService.parseNotification(notification);
                                                    String settingsPackage = (String) settings.packageName;
                                                    String notificationPackage = notification.getPackageName();
                                                    String postedKey = notification.getKey();
                                                    String recheckedKey = AreaUtils.notificationKeyOf(label);
                                                    // The match is rechecked with a fresh key and
                                                    // null-safe package values, and the parsed offer
                                                    // must be complete; otherwise the plain break ends
                                                    // the search unconfirmed.
                                                    if (settingsPackage != null && notificationPackage != null
                                                            && settingsPackage.equalsIgnoreCase(notificationPackage)
                                                            && !recheckedKey.isEmpty() && recheckedKey.equals(postedKey)
                                                            && detected != null && detected.isComplete()) {
                                                        break lookup;
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    } catch (RuntimeException e) {
                                        // Runtime failures from listing or parsing notifications
                                        // are logged by exception class only, and the offer is
                                        // treated as not found.
                                        Log.w("Copilot.Overfly", "Não foi possível confirmar a presença da oferta: " + e.getClass().getSimpleName());
                                    }
                                }
                            }
                        }
                        detected = null;
                    }

                    // If the posted offer hashes the same as the stored profile, presence is
                    // confirmed in the session's bucket with code 4 and also recorded as positive
                    // evidence.
                    if (detected != null && AreaUtils.offerHash(detected).equals(AreaUtils.offerHash(snapshot.profile))) {
                        VideoSurfaceHolder tracker = service.offerTracker;
                        CacheKey snapshotSettings = snapshot.settings;
                        String offerHash = AreaUtils.offerHash(snapshot.profile);
                        TransitionEvent confirmed;
                        synchronized (tracker) {
                            confirmed = tracker.getBucketFor(snapshotSettings).confirmWithText(snapshotSettings, 4, offerHash, now);
                        }

                        service.handlePresenceChange(confirmed);
                        service.recordPositiveEvidence(sessionKey, 4, confirmed, now);
                        continue;
                    }

                    if (detected != null) {
                        // A posted offer that differs from the stored one is reprocessed, with now
                        // passed for both time arguments.
                        service.processDetectedOffer(detected, sessionKey, now, now, null, "");
                        continue;
                    }

                    // With no notification found, a code 3 event with empty strings is scheduled.
                    // The tracker is locked first and then the session queue, in that order.
                    VideoSurfaceHolder tracker = service.offerTracker;
                    TransitionEvent scheduled;
                    synchronized (tracker) {
                        RequestQueue queue = tracker.getBucket(sessionKey);
                        synchronized (queue) {
                            scheduled = queue.schedule(sessionKey, 3, "", "", now);
                        }
                    }

                    service.handlePresenceChange(scheduled);
                }

                // Once every session is checked, events due as of now are collected from the
                // shared queue or from each owner queue, then handled outside the lock.
                VideoSurfaceHolder offerTracker = service.offerTracker;
                List due;
                synchronized (offerTracker) {
                    ArrayList collected = new ArrayList<>();
                    due = collected;
                    if (!offerTracker.flag) {
                        due = ((RequestQueue) offerTracker.resource).collectDue(now);
                    } else {
                        for (RequestQueue queue : (Collection<RequestQueue>) ((LinkedHashMap) offerTracker.owner).values()) {
                            collected.addAll(queue.collectDue(now));
                        }
                    }
                }

                for (TransitionEvent event : (List<TransitionEvent>) due) {
                    service.handlePresenceChange(event);
                }

                // In multi-account mode the main handler also refreshes driver windows and
                // overlays through kind 1.
                if (service.multiAccountMode) {
                    service.mainHandler.post(new OfferNotificationTask3(service, 1));
                }

                service.scheduleRescan();
            }

            return;
        }
        case 6: {
            OfferNotificationService service = this.service;
            AtomicBoolean restartRequested = service.restartRequested;
            AtomicBoolean lifecycleRunning = service.lifecycleRunning;
            try {
                service.criteriaProvider.syncRemoteConfig();
            } finally {
                // The finally block runs even if syncRemoteConfig throws. It clears
                // lifecycleRunning, and if a restart was requested meanwhile, it consumes that
                // request atomically and starts a new scan.
                lifecycleRunning.set(false);
                if (restartRequested.compareAndSet(true, false)) {
                    service.startScan();
                }
            }

            return;
        }
        case 7:
            this.service.scheduleRescan();
            return;
        case 8:
            this.clearAll();
            return;
        case 9:
            this.resetAll();
            return;
        default: {
            OfferNotificationService service = this.service;
            VideoSurfaceHolder tracker = service.offerTracker;
            for (String sessionKey : (ArrayList<String>) tracker.listAllKeys()) {
                SessionSnapshot snapshot = tracker.getEntry(sessionKey);
                CacheKey settings = snapshot.settings;
                // Only sessions with both settings and a profile are broadcast, with false as the
                // third argument.
                if (settings != null) {
                    OfferData profile = snapshot.profile;
                    if (profile != null) {
                        service.broadcastOfferIdentity(settings, profile, false);
                    }
                }
            }

            return;
        }
        }
    }
}
