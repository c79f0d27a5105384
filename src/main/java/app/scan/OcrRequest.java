package app.scan;

/**
 * A multi-pass OCR reading. The summary of the pass that ended last waits in pendingSummary for
 * the next pass.
 */
public class OcrRequest {
    // The OfferSummary of the latest pass, or an error summary; null until the first pass ends.
    public volatile Object pendingSummary;
}
