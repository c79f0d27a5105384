// Stand-in for ML Kit's TextRecognizer under another name the code calls; see app.recognition.ImageSource.
package recognizer;

public class ImageSource extends app.recognition.ImageSource {
}
