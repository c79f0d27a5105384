// Stand-in for ML Kit's Text under another name the code calls; also carries the `anchored` flag that the
// screen pipeline reads with a reading's text. Part of the class line ocr.OcrResult .. J2.e_2.
package app.ocr;

import java.util.ArrayList;
import java.util.List;

import ocr.OcrBlock;

public class OcrResult extends app.pipeline.PipelineInput {
    // Whether the offer card's anchors (price and button) were found; false for a plain OCR result.
    public final boolean anchored;

    public OcrResult(String text, List<? extends OcrBlock> blocks) {
        super(text, blocks);
        this.anchored = false;
    }

    public OcrResult(String text, boolean anchored) {
        super(text, new ArrayList<OcrBlock>());
        this.anchored = anchored;
    }
}
