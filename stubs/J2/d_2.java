// Stand-in for ML Kit's Text.TextBlock under the renamed name the code calls; h() is getLines().
package J2;

import java.util.List;

import ocr.OcrBlock;
import ocr.OcrLine;

public class d_2 extends OcrBlock {
    public d_2(List<? extends OcrLine> lines) {
        super(lines);
    }

    // The lines (J2.b), as a raw list for the callers' casts.
    public List h() {
        return getLines();
    }
}
