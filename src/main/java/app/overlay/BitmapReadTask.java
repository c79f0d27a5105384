package app.overlay;

import android.graphics.Bitmap;
import android.graphics.Rect;

import app.ocr.OcrResult;
import app.scan.OcrRequest;
import app.tasks.DrainEvent;
import app.tasks.TaskStep;

/* Stores the result of the second OCR pass and frees the working bitmap. */
public final class BitmapReadTask implements TaskStep {
    public final OcrRequest decoder;
    public final OfferSummary options;
    public final Bitmap bitmap;
    public final Rect rect;
    public final String sourceName;
    public final OcrResult callback;
    public final Bitmap original;

    public BitmapReadTask(OcrRequest request, OfferSummary summary, Bitmap bitmap, Rect rect, String sourceName, OcrResult callback, Bitmap original) {
        this.decoder = request;
        this.options = summary;
        this.bitmap = bitmap;
        this.rect = rect;
        this.sourceName = sourceName;
        this.callback = callback;
        this.original = original;
    }

    @Override
    public final Object execute(DrainEvent task) {
        OcrRequest request = this.decoder;
        OfferSummary summary = this.options;
        Bitmap bitmap = this.bitmap;
        Rect rect = this.rect;
        String sourceName = this.sourceName;
        OcrResult callback = this.callback;
        Bitmap original = this.original;
        try {
            // A failed task stores an error result that keeps the summary's subtitle and pending
            // values.
            if (!task.isSuccessful()) {
                request.pendingSummary = OfferTextParser.newResult("A segunda leitura não foi concluída. Tente novamente.", summary.subtitle, summary.pending);
            } else {
                request.pendingSummary = OfferTextParser.mergeReadings(summary, OfferTextParser.readOffer((OcrResult) task.getResult(), bitmap, rect, sourceName, null, null));
            }
        } finally {
            // Runs even if parsing throws; the working bitmap is recycled unless it is the
            // original, which is left to its owner.
            if (bitmap != original) bitmap.recycle();
        }
        // The callback is returned as the step's result on both paths.
        return callback;
    }
}
