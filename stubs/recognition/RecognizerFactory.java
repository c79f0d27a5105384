// Stand-in for ML Kit's text-recognizer factory under the name the code calls; it keeps the context and
// worker selector it is made with. The reading itself is recognition.TesseractReader.
package recognition;

import services.WorkerSelector;

public class RecognizerFactory {
    public final RecognizerContext context;
    // Picks the executor the recognizers run on.
    public final WorkerSelector workerSelector;

    public RecognizerFactory(RecognizerContext context, WorkerSelector workerSelector) {
        this.context = context;
        this.workerSelector = workerSelector;
    }
}
