// Stand-in for ML Kit's Text.Element under the name the code calls: one recognized word.
package text;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OcrElement {
    public final String text;
    public final Rect boundingBox;
    public final List symbols;
    public final String recognizedLanguage;

    public OcrElement(String text, Rect boundingBox, List symbols, String recognizedLanguage) {
        this.text = text;
        this.boundingBox = boundingBox;
        this.symbols = symbols == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList(symbols));
        this.recognizedLanguage = recognizedLanguage;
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
