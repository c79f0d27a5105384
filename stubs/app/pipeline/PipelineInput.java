// Stand-in for ML Kit's Text under another name the code calls (the OCR result the crop detection reads);
// part of the class line ocr.OcrResult, ocr.PipelineInput, app.pipeline.PipelineInput, app.ocr.OcrResult,
// recognition.OcrResult, J2.e_2.
package app.pipeline;

import java.util.List;

import ocr.OcrBlock;

public class PipelineInput extends ocr.PipelineInput {
    public PipelineInput(String text, List<? extends OcrBlock> blocks) {
        super(text, blocks);
    }
}
