package ocr;

import android.graphics.Rect;

/**
 * One OCR reading of a screenshot region in several passes. The summary of the first pass waits
 * in pendingSummary until the crop pass decides whether it stands.
 */
public class OcrRequest extends app.scan.OcrRequest {
    /**
     * Scales a region to a resized image. Left and top round down and right and bottom round up,
     * so the scaled region still covers every pixel of the original; null stays null. For example
     * (10,10,20,20) scaled by 1.5 gives (15,15,30,30).
     */
    public static Rect scaleRect(Rect rect, double scaleX, double scaleY) {
        if (rect == null) return null;
        return new Rect((int) Math.floor(rect.left * scaleX), (int) Math.floor(rect.top * scaleY),
                (int) Math.ceil(rect.right * scaleX), (int) Math.ceil(rect.bottom * scaleY));
    }
}
