// Stand-in for a CameraX processing node awaiting a future under the name the code calls; keeps the
// completer that the future's attach callback hands it.
package app.tasks2;

public final class ProcessorNode {
    public Object completer;
}
