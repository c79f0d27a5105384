package app.overlay;

import android.graphics.Bitmap;
import android.graphics.Rect;

import app.pipeline.PipelineInput;
import app.recognition.ImageSource;

import java.util.concurrent.Executor;

/**
 * Carries everything needed to rerun detection on the crops once the first reading arrives. The
 * merge step then runs on the same executor.
 */
public final class ParseContinuation implements g2.g_2 {
    public final ImageSource source;
    public final PipelineInput config;
    public final Bitmap bitmap;
    public final Rect region;
    public final String text;
    public final Executor executor;
    public final Rect[] regions;
    public final OfferSummary previous;
    public final boolean retryEnabled;

    public ParseContinuation(ImageSource source, PipelineInput config, Bitmap bitmap, Rect region, String text, Executor executor, Rect[] regions, OfferSummary previous, boolean retryEnabled) {
        this.source = source;
        this.config = config;
        this.bitmap = bitmap;
        this.region = region;
        this.text = text;
        this.executor = executor;
        this.regions = regions;
        this.previous = previous;
        this.retryEnabled = retryEnabled;
    }

    @Override
    public final g2.k_2 a(Object result) {
        OfferSummary summary = (OfferSummary) result;
        // The incoming summary becomes the merge's wholeFrame. retryEnabled is passed on as the
        // merge's fullFrame flag.
        return CaptureUtils.detectInCrops(source, config, bitmap, region, text, executor, regions, 34)
                .d(executor, new MergeReadingsContinuation(previous, retryEnabled, summary));
    }
}
