// Stand-in for ML Kit's TextRecognizer under the name the code calls: process(image) reads the image's text
// (Debian's tesseract through recognition.TesseractReader) and gives a task holding the result (a J2.e_2,
// which is every OCR result class the code names). The read runs when process is called; the task is
// complete when it returns. Part of the class line app.recognition.ImageSource, recognizer.ImageSource.
package app.recognition;

import app.async.OcrResult;
import app.image.ImageInput;
import recognition.TesseractReader;

public class ImageSource {
    public OcrResult process(ImageInput image) {
        OcrResult task = new OcrResult();
        try {
            task.setResult(TesseractReader.read(image.bitmap));
        } catch (Exception exception) {
            task.setException(exception);
        }
        return task;
    }

    public void close() {
    }
}
