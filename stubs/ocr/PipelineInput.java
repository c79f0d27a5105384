// Stand-in for ML Kit's Text under another name the code calls (the OCR result the Uber checks read).
// Same result as ocr.OcrResult; one class line runs up to J2.e_2, which the recognizer stand-in builds.
package ocr;

import java.util.List;

public class PipelineInput extends OcrResult {
    public PipelineInput(String text, List<? extends OcrBlock> blocks) {
        super(text, blocks);
    }
}
