package app.overlay;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Log;

import app.ocr.OcrResult;
import app.scan.ParsedOffer;
import app.tasks.BackendResponse;

import br.com.obrevex.copilot.OfferAccessibilityService;

import java.util.Locale;

/**
 * Handles one OCR result: logs timings, validates, classifies presence, runs consensus, then
 * dispatches or asks for another capture. The finally block recycles the bitmap and discards the
 * request on every path, including early returns and exceptions.
 */
public final class OcrResultTask implements Runnable {
    public final ScreenshotCallback owner;
    public final CellDetails request;
    public final long captureStart;
    public final long frameTime;
    public final long mlKitStart;
    public final long mlKitEnd;
    public final long parseStart;
    public final OcrResult frame;
    public final OfferData offer;
    public final ParsedOffer scanState;
    public final Bitmap bitmap;
    public final boolean fullFrame;
    public final boolean strictMode;

    public OcrResultTask(ScreenshotCallback owner, CellDetails request, long captureStart, long frameTime, long mlKitStart, long mlKitEnd, long parseStart, OcrResult frame, OfferData offer, ParsedOffer scanState, Bitmap bitmap, boolean fullFrame, boolean strictMode) {
        this.owner = owner;
        this.request = request;
        this.captureStart = captureStart;
        this.frameTime = frameTime;
        this.mlKitStart = mlKitStart;
        this.mlKitEnd = mlKitEnd;
        this.parseStart = parseStart;
        this.frame = frame;
        this.offer = offer;
        this.scanState = scanState;
        this.bitmap = bitmap;
        this.fullFrame = fullFrame;
        this.strictMode = strictMode;
    }

    @Override
    public final void run() {
        CellDetails details = request;
        OfferAccessibilityService service = owner.service;
        String frameText = frame.text;
        try {
            service.requestStages.put(details.id, "handling_result");
            // This is the time of handling, not of capture. Every duration below is measured
            // against it, and negatives are logged as 0.
            long captureStartTime = SystemClock.elapsedRealtime();
            String label = details.label;
            long requestId = details.id;
            long generation = details.count;
            long parserToPipelineMs = Math.max(0L, captureStartTime - parseStart);
            long mlKitMs = mlKitEnd - mlKitStart;
            // Example: captureStart 1000 and handling at 2300 give an age of 1300 ms.
            long resultAge = captureStartTime - captureStart;
            DiagnosticsLog.logEvent(service, "pipeline", "ocr_result", new StringBuilder("package=")
                    .append(label)
                    .append(";requestId=")
                    .append(requestId)
                    .append(";mlKitMs=")
                    .append(Math.max(0L, mlKitMs))
                    .append(";parserToPipelineMs=")
                    .append(parserToPipelineMs)
                    .append(";captureToResultMs=")
                    .append(Math.max(0L, resultAge))
                    .append(";complete=")
                    .append(offer != null).toString());
            DiagnosticsLog.logEvent(service, "pipeline", "ocr_completed", "package=" + label + ";requestId=" + requestId + ";generation=" + generation + ";durationMs=" + Math.max(0L, mlKitMs) + ";complete=" + (offer != null));
            DiagnosticsLog.logEvent(service, "pipeline", "parser_to_pipeline", "package=" + label + ";requestId=" + requestId + ";durationMs=" + parserToPipelineMs);
            // A rejected result is still recorded on the session as state 7, under the clock lock,
            // so the presence state sees the stale frame.
            String invalidReason = service.checkCaptureValidity(details, captureStart, parseStart, offer);
            if (invalidReason != null) {
                CaptureSession discarded = (CaptureSession) service.packageStates.get(OfferAccessibilityService.normalizeKey(label));
                if (discarded != null) {
                    BackendResponse log = discarded.clock;
                    String activePackage = discarded.text;
                    synchronized (log) {
                        log.recordState(7, generation, activePackage, true);
                    }
                }
                DiagnosticsLog.logEvent(service, "ocr_discarded", invalidReason, "ageMs=" + Math.max(0L, resultAge));
                return;
            }
            CaptureSession target = (CaptureSession) service.packageStates.get(OfferAccessibilityService.normalizeKey(label));
            // With no session for the package, nothing is recorded; the finally block still cleans
            // up.
            if (target == null) {
                return;
            }
            BackendResponse clock = target.clock;
            int appContext = BackendResponse.classify(label, target.offer, offer, scanState);
            // In strict mode, a frame without an offer counts as invalid or stale instead of
            // empty.
            if (strictMode && appContext == 6) {
                appContext = 7;
            }
            String appName = OfferParser.lookupAppName(label);
            // A cropped frame only counts for these apps when the offer anchor was found.
            boolean authoritative = fullFrame
                    || (("Uber".equalsIgnoreCase(appName) || "99".equalsIgnoreCase(appName) || "inDrive".equalsIgnoreCase(appName))
                    && scanState.offerAnchor);
            // Only the first authoritative empty frame sets lastUpdateMs, so the earliest time is
            // kept. States 1, 2, 4 and 5 reset it, while 3 and 7 leave it as is.
            if (authoritative && appContext == 6) {
                if (target.lastUpdateMs <= 0L) {
                    target.lastUpdateMs = captureStart;
                }
            } else if (appContext == 1 || appContext == 2 || appContext == 4 || appContext == 5) {
                target.lastUpdateMs = 0L;
            }
            int transitionSource = clock.recordState(appContext, generation, target.text, authoritative);
            String desiredName;
            // Only 1 to 7 are valid states; any other value throws a NullPointerException here.
            switch (appContext) {
                case 1:
                    desiredName = "COMPLETE_CURRENT";
                    break;
                case 2:
                    desiredName = "PARTIAL_CURRENT_STRONG";
                    break;
                case 3:
                    desiredName = "PARTIAL_CURRENT_WEAK";
                    break;
                case 4:
                    desiredName = "NEW_OFFER";
                    break;
                case 5:
                    desiredName = "INCOMPATIBLE_OFFER";
                    break;
                case 6:
                    desiredName = "NO_OFFER";
                    break;
                case 7:
                    desiredName = "INVALID_OR_STALE";
                    break;
                default:
                    throw null;
            }
            int emptyFrames;
            synchronized (clock) {
                emptyFrames = clock.emptyFrames;
            }
            DiagnosticsLog.logEvent(service, "presence", "ocr_frame_classified", new StringBuilder("package=")
                    .append(label)
                    .append(";requestId=")
                    .append(requestId)
                    .append(";state=")
                    .append(desiredName)
                    .append(";fullFrame=")
                    .append(fullFrame)
                    .append(";authoritativeOfferRegion=")
                    .append(authoritative)
                    .append(";offerAnchor=")
                    .append(scanState.offerAnchor)
                    .append(";emptyFrames=")
                    .append(emptyFrames).toString());
            ConsensusResult consensus;
            // Only complete offers go into consensus. They count as strong evidence only when the
            // region is authoritative and both anchors were found.
            if (offer == null) {
                consensus = null;
            } else {
                consensus = target.log.observe(label, generation, target.text, target.offer, offer, captureStart, authoritative && frame.anchored && scanState.offerAnchor);
            }
            if (consensus != null && consensus.rejected > 0) {
                DiagnosticsLog.logEvent(service, "ocr_consensus", "candidate_rejected_outlier", "package=" + label + ";requestId=" + requestId + ";rejected=" + consensus.rejected + ";identity=" + OfferFingerprints.offerKey(label, offer));
            }
            if (offer != null && transitionSource == 2) {
                service.broadcastOfferEvidence(label, target, "complete_current", requestId);
            }
            if (offer == null) {
                if (transitionSource == 3) {
                    service.broadcastOfferEvidence(label, target, "strong_partial", requestId);
                } else if (transitionSource == 4) {
                    service.broadcastOfferEvidence(label, target, "weak_partial", requestId);
                } else if (transitionSource == 6) {
                    service.broadcastOfferEvidence(label, target, "incompatible_offer", requestId);
                }
                // A cropped frame without an authoritative region retries at once. An
                // authoritative empty frame retries only on the first empty frame, when
                // emptyFrames is 1.
                if (!authoritative && service.isPackageActive(label)) {
                    // The offer region had no match, so the next capture reads the full frame.
                    service.pendingPackages.add(label.toLowerCase(Locale.ROOT));
                    service.requestCapture(label, OfferParser.lookupAppName(label), null);
                    DiagnosticsLog.logEvent(service, "ocr", "roi_no_match_retry_full", "package=".concat(label));
                } else if (appContext == 6) {
                    int emptyCount;
                    synchronized (clock) {
                        emptyCount = clock.emptyFrames;
                    }
                    if (emptyCount == 1 && service.isPackageActive(label)) {
                        // The full-frame marker is set only when this frame was itself full-frame.
                        if (fullFrame) {
                            service.pendingPackages.add(label.toLowerCase(Locale.ROOT));
                        }
                        service.requestCapture(label, OfferParser.lookupAppName(label), null);
                    }
                }
                if (transitionSource == 7) {
                    service.broadcastOcrAbsence(label, target, requestId);
                }
                // Only an authoritative absence clears the session start time.
                if (authoritative && transitionSource == 7) {
                    target.startTime = 0L;
                }
                Log.d("Copilot.Overfly", "[OVERFLY] OCR completed without a complete offer chars=" + (frameText != null ? frameText.length() : 0));
                return;
            }
            // States 2 and 4 hold the offer back. State 3 logs the confirmation and then
            // dispatches, and any other state dispatches without logging.
            if (consensus != null) {
                int consensusState = consensus.state;
                if (consensusState != 2 && consensusState != 4) {
                    if (consensusState == 3) {
                        DiagnosticsLog.logEvent(service, "ocr_consensus", "candidate_confirmed", new StringBuilder("package=")
                                .append(label)
                                .append(";requestId=")
                                .append(requestId)
                                .append(";observations=")
                                .append(consensus.observations)
                                .append(";matching=")
                                .append(consensus.matching)
                                .append(";consensusWaitMs=")
                                .append(Math.max(0L, captureStart - consensus.firstSeenAt))
                                .append(";identity=")
                                .append(OfferFingerprints.offerKey(label, offer))
                                .append(";fingerprint=")
                                .append(OfferFingerprints.toHexString(offer)).toString());
                    }
                    service.confirmOfferIdentity(requestId, offer);
                    long dispatchAge = Math.max(0L, resultAge);
                    // Any age over 1500 ms gets the ceiling label; 1300 ms gets the target label.
                    DiagnosticsLog.logEvent(service, "ocr_dispatch", dispatchAge <= 1500L ? "within_1_5s_target" : "within_2s_ceiling", "ageMs=" + dispatchAge + ";requestId=" + requestId);
                    DispatchMetrics metrics = new DispatchMetrics(consensus.firstSeenAt, captureStart, Math.max(0L, captureStart - details.endTime), Math.max(0L, frameTime - captureStart), Math.max(0L, mlKitMs), parserToPipelineMs, requestId);
                    service.broadcastOffer(label, offer, metrics);
                    // The screenshot is cached only when no identity is stored for this request.
                    // The finally block recycles this bitmap as soon as run returns.
                    if (bitmap != null && !service.identityByRequest.containsKey(details.id)) {
                        long cacheId = details.id;
                        service.cacheScreenshot(cacheId, bitmap, (OfferListener) service.evidenceByRequest.get(cacheId), offer, label);
                    }
                    return;
                }
            }
            // Reached for states 2 and 4, or when observe returned null. Only state 2 asks for
            // another capture.
            String eventName = consensus != null && consensus.state == 4 ? "candidate_awaiting_commit" : "candidate_observed";
            DiagnosticsLog.logEvent(service, "ocr_consensus", eventName, new StringBuilder("package=")
                    .append(label)
                    .append(";requestId=")
                    .append(requestId)
                    .append(";observations=")
                    .append(consensus == null ? 0 : consensus.observations)
                    .append(";matching=")
                    .append(consensus == null ? 0 : consensus.matching)
                    .append(";identity=")
                    .append(OfferFingerprints.offerKey(label, offer))
                    .append(";fingerprint=")
                    .append(OfferFingerprints.toHexString(offer)).toString());
            if (consensus != null && consensus.state == 2 && service.isPackageActive(label)) {
                service.requestCapture(label, appName, null);
            }
        } finally {
            // This is the single place the bitmap is recycled; the isRecycled check keeps a second
            // recycle from happening.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            service.discardCapture(details);
        }
    }
}
