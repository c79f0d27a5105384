// Stand-in for ML Kit's Text.Line under the name the code calls: one recognized line and its words.
package text;

import android.graphics.Rect;

import java.util.List;

public class OcrLine {
    public final String text;
    public final Rect boundingBox;
    public final List cornerPoints;
    public final String recognizedLanguage;
    /** The line's elements (OcrElement), read as the list is read. */
    public final List elements;

    public OcrLine(String text, Rect boundingBox, List cornerPoints, String recognizedLanguage, List elements) {
        this.text = text;
        this.boundingBox = boundingBox;
        this.cornerPoints = cornerPoints;
        this.recognizedLanguage = recognizedLanguage;
        this.elements = elements;
    }

    public String getText() {
        return text;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }


    @Override
    public String toString() {
        return text;
    }
}
