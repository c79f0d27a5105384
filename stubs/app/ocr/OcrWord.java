// Stand-in for ML Kit's Text.Element under another name the code calls; part of the class line
// ocr.OcrWord .. J2.a_2.
package app.ocr;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.List;

public class OcrWord extends ocr.OcrWord {
    // The word's box under the name the sort key reads.
    public final Rect bounds;

    public OcrWord(String text, Rect boundingBox, List<Point> cornerPoints, String language) {
        super(text, boundingBox, cornerPoints, language);
        this.bounds = boundingBox;
    }
}
