// Stand-in for ML Kit's Text (a recognition result: its text and blocks) under the name the code calls.
// Filled by recognition.TesseractReader from tesseract's TSV output.
package ocr;

import java.util.ArrayList;
import java.util.List;

public class OcrResult {
    public final String text;
    public final List<OcrBlock> blocks;

    public OcrResult(String text, List<? extends OcrBlock> blocks) {
        this.text = text == null ? "" : text;
        this.blocks = new ArrayList<>(blocks);
    }
}
