// Stand-in for ML Kit's Text.Line (a line of words with its text, box, corner points and language)
// under the name the code calls. Its text and box (`bounds`, getText()) come from app.task.OcrElement,
// the element type the Uber checks read lines as.
package ocr;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class OcrLine extends app.task.OcrElement {
    public final Rect boundingBox;
    public final List<Point> cornerPoints;
    public final String language;
    public final AbstractList<OcrWord> words;

    public OcrLine(String text, Rect boundingBox, List<Point> cornerPoints, String language,
                   List<? extends OcrWord> words) {
        super(text, boundingBox);
        this.boundingBox = boundingBox;
        this.cornerPoints = cornerPoints == null ? new ArrayList<>() : new ArrayList<>(cornerPoints);
        this.language = language;
        this.words = words == null ? new ArrayList<>() : new ArrayList<>(words);
    }
}
