// Stand-in for ML Kit's Text.TextBlock (a block of lines) under the name the code calls.
package ocr;

import java.util.ArrayList;
import java.util.List;

public class OcrBlock {
    public final List<OcrLine> lines;

    public OcrBlock(List<? extends OcrLine> lines) {
        this.lines = new ArrayList<>(lines);
    }

    public List<OcrLine> getLines() {
        return lines;
    }
}
