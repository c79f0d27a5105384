// Stand-in for ML Kit's Text.Line under the renamed name the code calls: g() is the text, c the box,
// e the words (J2.a_2). The last of the class line ocr.OcrLine, app.ocr.OcrLine.
package J2;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.List;

import ocr.OcrWord;

public class b extends app.ocr.OcrLine {
    public final Rect c;
    public final List e;

    public b(String text, Rect boundingBox, List<Point> cornerPoints, String language,
             List<? extends OcrWord> words) {
        super(text, boundingBox, cornerPoints, language, words);
        this.c = boundingBox;
        this.e = this.words;
    }

    public String g() {
        return getText();
    }
}
