// Stand-in for ML Kit's Text under another name the code calls; part of the class line
// ocr.OcrResult .. J2.e_2 (the result recognition.TesseractReader builds is a J2.e_2).
package recognition;

import java.util.List;

import ocr.OcrBlock;

public class OcrResult extends app.ocr.OcrResult {
    public OcrResult(String text, List<? extends OcrBlock> blocks) {
        super(text, blocks);
    }
}
