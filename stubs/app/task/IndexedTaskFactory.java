// Stand-in for an ML Kit component made with an index (its registrar's default kind) under the name
// the code calls: it keeps the index it was made with.
package app.task;

public class IndexedTaskFactory {
    public final int index;

    public IndexedTaskFactory(int index) {
        this.index = index;
    }
}
