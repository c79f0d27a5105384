/*
 * Applies one offer-screen action to a package's offer state, but only if the package's current
 * session key still equals expectedKey and no absence with a later sequence has been processed.
 * Completed or strong-partial offers and incompatible offers update the bucket while holding the
 * tracker lock. Accepted and rejected offers submit a lookup by history id and take an entry with
 * code 3 or 4. Each run that passes both checks ends by scheduling a rescan, even when the action
 * is not recognized.
 */
package app.overlay;

import android.content.Intent;
import android.os.SystemClock;

import br.com.obrevex.copilot.OfferNotificationService;
import app.component.CacheKey;

public final class OfferNotificationTask4 implements Runnable {

 public final OfferNotificationService offerService;
 public final String   pkg;
 public final String   expectedKey;
 public final long     captureSequence;
 public final String   action;
 public final Intent   offerIntent;

 public OfferNotificationTask4(OfferNotificationService offerService, String pkg, String expectedKey, long captureSequence, String action, Intent offerIntent) {
 this.offerService = offerService;
 this.pkg = pkg;
 this.expectedKey = expectedKey;
 this.captureSequence = captureSequence;
 this.action = action;
 this.offerIntent = offerIntent;
 }

 @Override
 public final void run() {
 OfferNotificationService s = offerService;
 String pkg = this.pkg;
 SessionSnapshot snapshot = s.offerTracker.getEntry(pkg);
 CacheKey key = snapshot.settings;
 // A cleared or different key makes the task exit without recording anything or scheduling a
 // rescan.
 if (key == null || !expectedKey.equals(key.value())) return;
 // Um positivo antigo não pode vencer uma ausência processada depois dele.
 if (!s.sequenceTracker.shouldAllowRetry(pkg, captureSequence)) {
 DiagnosticsLog.logEvent(s, "pipeline", "ignored_stale_positive",
  "package=" + OfferNotificationService.normalizeKey(pkg)
  + ";captureSequence=" + captureSequence
  + ";latestAbsenceSequence=" + s.sequenceTracker.getLastAttempt(pkg)
  + ";ignoredStalePositive=true");
 return;
 }
 long now = SystemClock.elapsedRealtime();
 TransitionEvent decision = null;
 if ("complete_current".equals(action)
  || "strong_partial".equals(action)) {
 String offerFp = offerIntent.getStringExtra("offer_fingerprint");
 // The mark call runs while holding the offerTracker monitor, and handlePresenceChange is called
 // only after the lock is released.
 synchronized (s.offerTracker) {
  decision = s.offerTracker
   .getBucketFor(snapshot.settings)
   .markCompleted(snapshot.settings, 5, offerFp, now);
 }
 s.handlePresenceChange(decision);
 s.recordPositiveEvidence(pkg, 5, decision, now);
 } else if ("incompatible_offer".equals(action)) {
 synchronized (s.offerTracker) {
  decision = s.offerTracker
   .getBucketFor(snapshot.settings)
   .markIncompatible(snapshot.settings, now);
 }
 s.handlePresenceChange(decision);
 } else if ("offer_accepted".equals(action)) {
 s.submitLookup((String) snapshot.settings.historyId, "accepted");
 // Unlike the earlier branches, the accepted and rejected branches take their decision from
 // getEntryAt without holding the lock.
 decision = s.offerTracker.getEntryAt(pkg, 3, now);
 s.handlePresenceChange(decision);
 } else if ("offer_rejected".equals(action)) {
 s.submitLookup((String) snapshot.settings.historyId, "rejected");
 decision = s.offerTracker.getEntryAt(pkg, 4, now);
 s.handlePresenceChange(decision);
 }
 s.scheduleRescan();
 }
}
