package app.overlay;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.SystemClock;

import app.ocr.OcrRequest;
import app.playtasks.FailureCallback;
import app.scan.ParsedOffer;

/**
 * Parses the OCR result of one screenshot into an offer and hands it to the pipeline
 * (OcrResultTask). The inDrive reading (through OcrRequest) has its offer in the request's
 * summary; the others cut the offer card out of the text and parse it, and an Uber offer must
 * also pass the price and per-km rate checks.
 */
public final class OcrParseTask implements FailureCallback {
    public final ScreenshotCallback owner;
    public final String packageName;
    public final long requestId;
    public final OcrRequest request;
    public final Rect region;
    public final Bitmap bitmap;
    public final String offerProvider;
    public final OfferData streamingOffer;
    public final CellDetails target;
    public final long captureStart;
    public final long frameTime;
    public final long ocrStart;
    public final boolean fullFrame;

    public OcrParseTask(ScreenshotCallback owner, String packageName, long requestId, OcrRequest request, Rect region, Bitmap bitmap, String offerProvider, OfferData streamingOffer, CellDetails target, long captureStart, long frameTime, long ocrStart, boolean fullFrame) {
        this.owner = owner;
        this.packageName = packageName;
        this.requestId = requestId;
        this.request = request;
        this.region = region;
        this.bitmap = bitmap;
        this.offerProvider = offerProvider;
        this.streamingOffer = streamingOffer;
        this.target = target;
        this.captureStart = captureStart;
        this.frameTime = frameTime;
        this.ocrStart = ocrStart;
        this.fullFrame = fullFrame;
    }

    @Override
    public void onResult(Object result) {
        long ocrEnd = SystemClock.elapsedRealtime();
        owner.service.captureStatuses.put(requestId, "ocr_completed");
        String platform = offerProvider != null ? offerProvider : OfferParser.lookupAppName(packageName);
        app.ocr.OcrResult frame;
        OfferData offer;
        ParsedOffer scan;
        if (request != null) {
            frame = (app.ocr.OcrResult) result;
            OfferSummary summary = (OfferSummary) request.pendingSummary;
            offer = summary == null ? null : summary.offer;
            scan = new ParsedOffer(offer != null);
        } else {
            ocr.PipelineInput input = (ocr.PipelineInput) result;
            reading.OcrResult card = UberOfferParser.extractOfferText(input, region, bitmap.getWidth(), bitmap.getHeight());
            frame = card;
            offer = OfferParser.parseOffer(card.text, "accessibility-ocr", platform, true);
            if (offer != null && !offer.isComplete()) offer = null;
            if (offer != null && (!UberOfferDetector.checkUberPriceConsistency(platform, input, offer, bitmap.getWidth(), bitmap.getHeight())
                    || !UberOfferParser.isUberRateMatch(platform, card, offer))) {
                DiagnosticsLog.logEvent(owner.service, "ocr", "uber_checks_rejected", "package=" + packageName + ";requestId=" + requestId);
                offer = null;
            }
            scan = new ParsedOffer(card.anchored);
        }
        long parseEnd = SystemClock.elapsedRealtime();
        // With an identity already streaming for this request, a frame without the offer is not
        // read as an empty screen. OcrResultHandler recycles the read bitmap once this returns, so
        // the pipeline gets its own copy of an offer's screenshot to cache.
        Bitmap screenshot = offer == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        owner.service.postToPipeline(new OcrResultTask(owner, target, captureStart, frameTime, ocrStart, ocrEnd, parseEnd, frame, offer, scan, screenshot, fullFrame, streamingOffer != null));
    }
}
