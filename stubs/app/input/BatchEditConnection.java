// Stand-in for the batch-edit part of android.view.inputmethod.InputConnection (as emoji2's
// InputConnection wrapper uses it) under the name the code calls.
package app.input;

public interface BatchEditConnection {
    boolean beginBatchEdit();

    boolean endBatchEdit();
}
