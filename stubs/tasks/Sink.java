// Stand-in for androidx core's Consumer under the name the code calls.
package tasks;

public interface Sink {
    void accept(Object value);
}
