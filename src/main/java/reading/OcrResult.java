package reading;

/**
 * The text of an offer card cut out of an OCR result; anchored tells whether both the price and
 * the accept button were found.
 */
public class OcrResult extends app.ocr.OcrResult {
    public OcrResult(String text, boolean anchored) {
        super(text, anchored);
    }
}
