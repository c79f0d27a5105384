// Stand-in for ML Kit's Text.Element under the renamed name the code calls: g() is the text, c the box.
// The last of the class line ocr.OcrWord, app.ocr.OcrWord.
package J2;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.List;

public class a_2 extends app.ocr.OcrWord {
    public final Rect c;

    public a_2(String text, Rect boundingBox, List<Point> cornerPoints, String language) {
        super(text, boundingBox, cornerPoints, language);
        this.c = boundingBox;
    }

    public String g() {
        return getText();
    }
}
