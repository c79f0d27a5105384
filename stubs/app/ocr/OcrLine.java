// Stand-in for ML Kit's Text.Line under another name the code calls; part of the class line
// ocr.OcrLine .. J2.b.
package app.ocr;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.List;

import ocr.OcrWord;

public class OcrLine extends ocr.OcrLine {
    public OcrLine(String text, Rect boundingBox, List<Point> cornerPoints, String language,
                   List<? extends OcrWord> words) {
        super(text, boundingBox, cornerPoints, language, words);
    }

    // Builds the line from a recognized line (the recognizer's line result), copying its text, box,
    // corner points, language and words.
    public OcrLine(ocr.OcrLine line) {
        this(line.text, line.boundingBox, line.cornerPoints, line.language, line.words);
    }
}
