// Stand-in for ML Kit's recognized-line result parcel under the name the code calls: a line with its
// confidence score.
package app.collect;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.List;

import ocr.OcrWord;

public class LineResult extends ocr.OcrLine {
    /** The recognizer's confidence in the line, 0 to 1. */
    public final float score;

    public LineResult(String text, Rect boundingBox, List<Point> cornerPoints, String language, List<? extends OcrWord> words, float score) {
        super(text, boundingBox, cornerPoints, language, words);
        this.score = score;
    }
}
