// Stand-in for ML Kit's Text (the recognition result) under the renamed name the code calls; the last of
// the class line ocr.OcrResult, ocr.PipelineInput, app.ocr.OcrResult, recognition.OcrResult, so one result
// serves every name. recognition.TesseractReader builds it.
package J2;

import java.util.List;

import ocr.OcrBlock;

public class e_2 extends recognition.OcrResult {
    // The blocks (J2.d_2) under the renamed name.
    public final List a;

    public e_2(String text, List<? extends OcrBlock> blocks) {
        super(text, blocks);
        this.a = this.blocks;
    }
}
