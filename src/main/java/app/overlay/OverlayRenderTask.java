/*
 * Puts an evaluated offer on screen and then drives its optional alert tone and spoken decision.
 * It first checks that the account, offer, evaluation and overlay permission are still current. It
 * then asks the service's offer tracker which presence transition applies. For a new or updated
 * card it binds the single floating overlay, or in multi-account mode asks DriverWindows for a
 * per-source card. Tracker decisions and render marks are made inside the tracker's own lock, a
 * failed render resets the tracker entry, and each result is written to DiagnosticsLog with timing
 * fields.
 */
package app.overlay;

import android.media.ToneGenerator;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import app.camera.StringUtils;
import app.collect.OverlayFrame;
import app.component.CacheKey;
import app.tasks2.BackgroundTask;
import app.tasks.TaskRunnable2;
import br.com.obrevex.copilot.OfferNotificationService;
import camera.video.VideoSurfaceHolder;

public final class OverlayRenderTask implements Runnable {
    public final OfferNotificationService offerService;
    public final long startedAt;
    public final String accountHash;
    public final CacheKey offerToken;
    public final MetricData evaluation;
    public final OfferData rawOffer;
    public final boolean showOverlay;

    public OverlayRenderTask(OfferNotificationService offerService, long startedAt, String accountHash, CacheKey offerToken, MetricData evaluation, OfferData rawOffer, boolean showOverlay) {
        this.offerService = offerService;
        this.startedAt = startedAt;
        this.accountHash = accountHash;
        this.offerToken = offerToken;
        this.evaluation = evaluation;
        this.rawOffer = rawOffer;
        this.showOverlay = showOverlay;
    }

    @Override
    public final void run() {
        OfferNotificationService offerNotificationService = this.offerService;
        long j = this.startedAt;
        String str = this.accountHash;
        CacheKey cacheKey = this.offerToken;
        MetricData evaluation = this.evaluation;
        OfferData offerData = this.rawOffer;
        boolean z = this.showOverlay;
        // Time from startedAt until this run begins, clamped at 0 and reported later as
        // lifecycleToMainMs.
        long max = Math.max(0L, SystemClock.elapsedRealtime() - j);
        // Stop silently for any of these: the active account changed since capture (hash
        // mismatch), the offer is no longer active or tracked, the evaluation is missing or not
        // good, the copilot is off, or overlays may not be drawn.
        if (!str.equals(AccountContext.hashAccountId(AccountContext.getActiveAccountId(offerNotificationService))) || !offerNotificationService.isActiveOffer(cacheKey) || !offerNotificationService.offerTracker.contains(cacheKey) || evaluation == null || !evaluation.isGood() || !CopilotHelper.isCopilotActive(offerNotificationService) || !Settings.canDrawOverlays(offerNotificationService)) {
            return;
        }
        String str2 = (String) cacheKey.text;
        String activeHash;
        // The risk lookup is handed to alertExecutor only when a provider exists, the offer text
        // is not empty and the active account hash is valid. Rendering below does not wait for it.
        if (offerNotificationService.riskLookupProvider != null && !str2.isEmpty() && AccountContext.isValidHash(activeHash = AccountContext.hashAccountId(AccountContext.getActiveAccountId(offerNotificationService)))) {
            offerNotificationService.alertExecutor.execute(new BackgroundTask(offerNotificationService, str2, activeHash, evaluation, 13));
        }
        long elapsedRealtime = SystemClock.elapsedRealtime();
        VideoSurfaceHolder videoSurfaceHolder = offerNotificationService.offerTracker;
        long elapsedRealtime2 = SystemClock.elapsedRealtime();
        TransitionEvent transitionEvent;
        // decide reads and updates the tracker bucket for this offer, so it runs under the
        // tracker's lock. Its outcome drives the rest of the method.
        synchronized (videoSurfaceHolder) {
            transitionEvent = videoSurfaceHolder.getBucketFor(cacheKey).decide(cacheKey, elapsedRealtime2);
        }
        offerNotificationService.handlePresenceChange(transitionEvent);
        int i = transitionEvent.outcome;
        // Outcome 5 is logged as card_displayed and 6 as card_updated; any other outcome ends the
        // run after handlePresenceChange.
        if (i == 5 || i == 6) {
            // In multi-account mode a card needs a window registered in DriverWindows for the
            // offer's package; without one the tracker entry is reset and nothing is drawn.
            if (offerNotificationService.multiAccountMode && DriverWindows.getWindowForPackage((String) cacheKey.packageName) == null) {
                offerNotificationService.offerTracker.resetEntry(cacheKey);
                return;
            }
            // The single overlay view is created lazily and kept on the service, so later runs
            // only rebind and reposition it.
            if (!offerNotificationService.multiAccountMode && offerNotificationService.overlayView == null && offerNotificationService.windowManager != null && Settings.canDrawOverlays(offerNotificationService)) {
                offerNotificationService.overlayView = new CopilotCardView(offerNotificationService, new ClickHandler(offerNotificationService, 1));
                offerNotificationService.overlayView.setOnTouchListener(new OverlayTouchListener(0, offerNotificationService));
                offerNotificationService.overlayView.addOnLayoutChangeListener(new ServiceLayoutChangeListener(0, offerNotificationService));
                int screenWidth = offerNotificationService.getScreenWidth();
                OverflyStore overflyStore = offerNotificationService.criteriaProvider;
                String str3 = (overflyStore == null ? AlertSettings.defaultSettings() : overflyStore.loadOverflyConfig()).orientation;
                int computeOverlayWidth = offerNotificationService.computeOverlayWidth(screenWidth, str3);
                // Width comes from computeOverlayWidth, height is WRAP_CONTENT (-2), type 2038 is
                // TYPE_APPLICATION_OVERLAY, flags 264 are FLAG_NOT_FOCUSABLE |
                // FLAG_LAYOUT_IN_SCREEN, and format -3 is TRANSLUCENT.
                offerNotificationService.overlayLayoutParams = new WindowManager.LayoutParams(computeOverlayWidth, -2, 2038, 264, -3);
                // 8388659 is Gravity.TOP | Gravity.START, so x and y below are offsets from the
                // top-left corner.
                offerNotificationService.overlayLayoutParams.gravity = 8388659;
                // Vertical layout pins the card to the right edge, otherwise it is centered; with
                // a 1080px screen and a 600px card, x is 480 or 240.
                offerNotificationService.overlayLayoutParams.x = "vertical".equals(str3) ? Math.max(0, screenWidth - computeOverlayWidth) : Math.max(0, (screenWidth - computeOverlayWidth) / 2);
                WindowManager.LayoutParams layoutParams = offerNotificationService.overlayLayoutParams;
                // y sits 12dp below the status bar; if the system dimen is not found, the bar's
                // height counts as 0.
                int identifier = offerNotificationService.getResources().getIdentifier("status_bar_height", "dimen", "android");
                int dimensionPixelSize = identifier > 0 ? offerNotificationService.getResources().getDimensionPixelSize(identifier) : 0;
                layoutParams.y = offerNotificationService.dpToPx(12) + dimensionPixelSize;
                try {
                    offerNotificationService.windowManager.addView(offerNotificationService.overlayView, offerNotificationService.overlayLayoutParams);
                } catch (WindowManager.BadTokenException | SecurityException e) {
                    Log.w("ObreVex.Overfly", "Overlay indisponível: ".concat(e.getClass().getSimpleName()));
                    // When addView fails, both fields are cleared so a later run tries creation
                    // again. This run then falls to the window_unavailable branch because
                    // overlayView is null.
                    offerNotificationService.overlayView = null;
                    offerNotificationService.overlayLayoutParams = null;
                }
            }
            CopilotCardView copilotCardView = offerNotificationService.multiAccountMode ? null : offerNotificationService.overlayView;
            if (offerNotificationService.multiAccountMode || copilotCardView != null) {
                // Capture timings for this package are used only if they belong to this same offer
                // token. Stats from an earlier offer are dropped, so their latency fields read -1.
                RecordingStats recordingStats = (RecordingStats) offerNotificationService.presenceStates.get(OfferNotificationService.normalizeKey((String) cacheKey.packageName));
                if (recordingStats != null && !cacheKey.token().equals(recordingStats.key)) {
                    recordingStats = null;
                }
                AlertSettings loadOverflyConfig = offerNotificationService.criteriaProvider.loadOverflyConfig();
                try {
                    offerNotificationService.riskSnapshot = offerNotificationService.riskContextProvider.loadRiskAlertSnapshot();
                    ParsedStops buildRiskAreaAlert = CommunityHelper.buildRiskAreaAlert(offerNotificationService.riskSnapshot, offerData);
                    if (offerNotificationService.multiAccountMode) {
                        // A null source card is turned into an exception so it takes the same
                        // reset-and-log path as any other render failure.
                        copilotCardView = offerNotificationService.driverWindows.createSourceCard(cacheKey, evaluation, loadOverflyConfig, buildRiskAreaAlert);
                        if (copilotCardView == null) {
                            throw new IllegalStateException("source_window_unavailable");
                        }
                    } else {
                        copilotCardView.bind(evaluation, loadOverflyConfig, offerNotificationService.overlayCleaner.resolveAlert(cacheKey, buildRiskAreaAlert));
                        offerNotificationService.resizeOverlayForOrientation(loadOverflyConfig.orientation);
                        offerNotificationService.updateOverlayPosition();
                    }
                    VideoSurfaceHolder videoSurfaceHolder2 = offerNotificationService.offerTracker;
                    long elapsedRealtime4 = SystemClock.elapsedRealtime();
                    synchronized (videoSurfaceHolder2) {
                        // The render is marked last inside the try, so a failure anywhere above
                        // leaves the entry unmarked and then reset.
                        videoSurfaceHolder2.getBucketFor(cacheKey).markRendered(cacheKey, elapsedRealtime4);
                    }
                    offerNotificationService.onSnapshotRendered(offerNotificationService.offerTracker.getEntry((String) cacheKey.packageName));
                } catch (RuntimeException e3) {
                    offerNotificationService.offerTracker.resetEntry(cacheKey);
                    DiagnosticsLog.logEvent(offerNotificationService, "overlay", "render_failed", OfferNotificationService.buildPresenceDetails(transitionEvent, "reason=".concat(e3.getClass().getSimpleName())));
                    return;
                }
                // The bubble follow-up task is not submitted once lookupExecutor is shut down; in
                // that case, or when bubbles are off, the last-offer maps are cleared instead.
                if (loadOverflyConfig.bubbleEnabled && !offerNotificationService.lookupExecutor.isShutdown()) {
                    offerNotificationService.lookupExecutor.execute(new OfferNotificationTask2(offerNotificationService, str, cacheKey, offerData, evaluation));
                } else {
                    CopilotHelper.clearLastOfferMaps(offerNotificationService);
                }
                long max2 = Math.max(0L, SystemClock.elapsedRealtime() - elapsedRealtime);
                String str4 = transitionEvent.outcome == 5 ? "card_displayed" : "card_updated";
                long elapsedRealtime6 = SystemClock.elapsedRealtime();
                // -1 marks an unknown value throughout the diagnostics; stats with startTime 1000
                // and an overlay shown at 1850 give offerToOverlayMs 850.
                long offerToOverlayMs = (recordingStats != null && recordingStats.startTime > 0L) ? Math.max(0L, elapsedRealtime6 - recordingStats.startTime) : -1L;
                String str5 = ";captureSequence=" + (recordingStats == null ? 0L : recordingStats.average) + ";firstEventAt=" + (recordingStats == null ? -1L : recordingStats.startTime) + ";captureStartedAt=" + (recordingStats == null ? -1L : recordingStats.rangeStart) + ";queueWaitMs=" + (recordingStats == null ? -1L : recordingStats.rangeEnd) + ";frameCaptureMs=" + (recordingStats == null ? -1L : recordingStats.gapStart) + ";mlKitMs=" + (recordingStats == null ? -1L : recordingStats.gapEnd) + ";parserToPipelineMs=" + (recordingStats == null ? -1L : recordingStats.peak) + ";deliveryToLifecycleMs=" + (recordingStats == null ? -1L : recordingStats.limit) + ";evaluationMs=" + (recordingStats == null ? -1L : recordingStats.lastPosition);
                String buildPresenceDetails = OfferNotificationService.buildPresenceDetails(transitionEvent, "decision=" + evaluation.status + ";criteriaVersion=" + evaluation.extra + ";layout=" + loadOverflyConfig.orientation + ";profitMode=" + loadOverflyConfig.valueMode + ";firstOfferFrameAt=" + (recordingStats == null ? -1L : recordingStats.startTime) + ";overlayShownAt=" + elapsedRealtime6 + str5 + ";lifecycleToMainMs=" + max + ";showMs=" + max2 + ";offerToOverlayMs=" + offerToOverlayMs);
                DiagnosticsLog.logEvent(offerNotificationService, "overlay", str4, buildPresenceDetails);
                if (transitionEvent.outcome == 5) {
                    // Only a newly displayed card, not an update, gets a listener that reports its
                    // first draw.
                    copilotCardView.getViewTreeObserver().addOnDrawListener(new FirstDrawListener(offerNotificationService, str, cacheKey, copilotCardView, recordingStats == null ? -1L : recordingStats.startTime));
                }
                long j3 = recordingStats == null ? -1L : elapsedRealtime6 - recordingStats.endTime;
                long j2 = recordingStats != null ? elapsedRealtime6 - recordingStats.sizeBytes : -1L;
                Log.d("ObreVex.Overfly", StringUtils.builderOf("[OVERFLY] Overlay ", str4, " token=") + cacheKey.token() + " renderLatency=" + j2 + "ms totalLatency=" + j3 + "ms offerToOverlayMs=" + offerToOverlayMs + "ms");
                // Alerts fire only if requested and the offer is still active, tracked and valid
                // after rendering. In multi-account mode the offer must also hold the service's
                // active token.
                if (z && offerNotificationService.isActiveOffer(cacheKey) && offerNotificationService.offerTracker.contains(cacheKey) && offerNotificationService.offerTracker.hasValidEntry(cacheKey) && (!offerNotificationService.multiAccountMode || cacheKey.token().equals(offerNotificationService.activeToken))) {
                    OverlayFrame overlayFrame = offerNotificationService.pendingOffer;
                    OverlayFrame overlayFrame2;
                    // Each alert gets a new frame with the next sequence number, set as current
                    // under the holder's lock. isOfferReady is checked again with this frame
                    // before each later step, because other runs can replace the current frame.
                    synchronized (overlayFrame) {
                        overlayFrame2 = new OverlayFrame(overlayFrame.sequence += 1L, cacheKey);
                        overlayFrame.current = overlayFrame2;
                    }
                    if (offerNotificationService.isOfferReady(overlayFrame2)) {
                        alertSound:
                        if (evaluation.compact) {
                            String str6 = evaluation.unit;
                            if (offerNotificationService.isOfferReady(overlayFrame2)) {
                                offerNotificationService.stopAlertTone();
                                ToneGenerator toneGenerator;
                                try {
                                    // Stream 3 is AudioManager.STREAM_MUSIC, at volume 80 of 100.
                                    // If the generator cannot be created, the tone is skipped, but
                                    // the decision step below still runs.
                                    toneGenerator = new ToneGenerator(3, 80);
                                } catch (RuntimeException e) {
                                    Log.w("ObreVex.Overfly", "Som de alerta indisponível: ".concat(e.getClass().getSimpleName()));
                                    break alertSound;
                                }
                                offerNotificationService.alertTone = toneGenerator;
                                boolean equals = "pulse".equals(str6);
                                int gain = SirenTiming.gain(str6);
                                if (!offerNotificationService.isOfferReady(overlayFrame2)) {
                                    offerNotificationService.onToneFinished(toneGenerator);
                                } else {
                                    try {
                                        // A rejected start is handled like a thrown error: the
                                        // generator goes to onToneFinished and the tone is
                                        // skipped.
                                        if (!toneGenerator.startTone(gain, SirenTiming.baseDuration(str6))) {
                                            throw new IllegalStateException("tone rejected");
                                        }
                                    } catch (RuntimeException e2) {
                                        offerNotificationService.onToneFinished(toneGenerator);
                                        Log.w("ObreVex.Overfly", "Som de alerta indisponível: ".concat(e2.getClass().getSimpleName()));
                                        break alertSound;
                                    }
                                    // The pulse sound continues through a BackgroundTask posted
                                    // 190ms later; other sounds post a single TonePlayTask after
                                    // their full SirenTiming duration.
                                    if (equals) {
                                        offerNotificationService.mainHandler.postDelayed(offerNotificationService.alertTask = new BackgroundTask(offerNotificationService, overlayFrame2, toneGenerator, str6, 14), 190);
                                    } else {
                                        offerNotificationService.mainHandler.postDelayed(offerNotificationService.clearTask = new TonePlayTask(offerNotificationService, toneGenerator, 0), SirenTiming.duration(str6));
                                    }
                                }
                            }
                        }
                        if (evaluation.visible) {
                            // When a tone was requested, the decision waits for the tone length
                            // plus 70ms so the two do not overlap. If SirenTiming.duration returns
                            // 600, the decision is posted to run after 670ms.
                            long duration = evaluation.compact ? SirenTiming.duration(evaluation.unit) + 70L : 0L;
                            if (duration > 0L) {
                                offerNotificationService.mainHandler.postDelayed(new TaskRunnable2(offerNotificationService, overlayFrame2, evaluation.status, 19), duration);
                            } else if (offerNotificationService.isOfferReady(overlayFrame2)) {
                                SpeechController previewController = offerNotificationService.previewController;
                                if (previewController != null) {
                                    previewController.onDecision(evaluation.status);
                                }
                            }
                        }
                    } else {
                        OverlayFrame overlayFrame3 = offerNotificationService.pendingOffer;
                        synchronized (overlayFrame3) {
                            // The current frame is cleared only if it is still this one, so a
                            // newer frame set by another run is kept.
                            if (overlayFrame3.matches(overlayFrame2)) {
                                overlayFrame3.current = null;
                            }
                        }
                        offerNotificationService.hidePreview();
                    }
                }
                // Reached after every successful render, whether or not alerts ran.
                new OverflyStore(offerNotificationService, 4).recordRecentOffer(evaluation);
                offerNotificationService.scheduleRescan();
            } else {
                offerNotificationService.offerTracker.resetEntry(cacheKey);
                DiagnosticsLog.logEvent(offerNotificationService, "overlay", "render_failed", OfferNotificationService.buildPresenceDetails(transitionEvent, "reason=window_unavailable"));
            }
        }
    }
}
