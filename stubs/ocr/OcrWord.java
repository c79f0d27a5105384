// Stand-in for ML Kit's Text.Element (one word with its text, box, corner points and language)
// under the name the code calls.
package ocr;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class OcrWord {
    public final String text;
    public final Rect boundingBox;
    public final List<Point> cornerPoints;
    public final String language;

    public OcrWord(String text, Rect boundingBox, List<Point> cornerPoints, String language) {
        this.text = text == null ? "" : text;
        this.boundingBox = boundingBox;
        this.cornerPoints = cornerPoints == null ? new ArrayList<>() : new ArrayList<>(cornerPoints);
        this.language = language;
    }

    public String getText() {
        return text;
    }
}
