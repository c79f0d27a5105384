// Stand-in for ML Kit's model resource under the name the code calls: the object a task locks while
// its loader loads the model once.
package app.sync;

import app.task.OcrElement;

public class Lockable extends OcrElement {
    /** Loads what the resource needs; may throw, and is then tried again on the next run. */
    public interface Loader {
        void load() throws Exception;
    }

    public Loader loader;

    public Lockable(Loader loader) {
        this.loader = loader;
    }
}
