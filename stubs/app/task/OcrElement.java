// Stand-in for ML Kit's text element (text and bounding box; ocr.OcrLine extends it) merged with a model
// resource's "loaded" flag that a task checks before it runs.
package app.task;

import android.graphics.Rect;

import java.util.concurrent.atomic.AtomicBoolean;

public class OcrElement {
    public String text;
    public Rect bounds;
    public final AtomicBoolean loaded = new AtomicBoolean(false);

    public OcrElement() {
        this("", null);
    }

    public OcrElement(String text, Rect bounds) {
        this.text = text == null ? "" : text;
        this.bounds = bounds;
    }

    public String getText() {
        return text;
    }
}
