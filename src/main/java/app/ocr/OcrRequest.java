package app.ocr;

import android.graphics.Bitmap;
import android.graphics.Rect;

import app.async.OcrResult;
import app.overlay.ReceiptImageTask;
import imaging.BitmapInput;
import recognizer.ImageSource;

import java.util.concurrent.Executor;

/**
 * The multi-pass OCR of one screenshot region: a first reading, a second reading of the enlarged
 * image, then the marker and rating crops. result completes with the OCR result of the first
 * reading once every pass has ended; the offer read from all of them is in pendingSummary.
 */
public class OcrRequest extends ocr.OcrRequest {
    public final OcrResult result = new OcrResult();

    public OcrRequest(ImageSource recognizer, Bitmap bitmap, Rect region, String label, Executor executor) {
        recognizer.process(BitmapInput.fromBitmap(bitmap))
                .onSuccessTask(executor, new ReceiptImageTask(this, bitmap, region, label, recognizer, executor))
                .onSuccessTask(executor, new ReceiptImageTask(this, recognizer, bitmap, region, label, executor))
                .addCallback(Runnable::run, result::passOn);
    }
}
