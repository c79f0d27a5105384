// Stand-in for Play services' SuccessContinuation under another name the code calls: apply(result) gives the
// next task from a successful result.
package tasks;

public interface Continuation {
    DrainEvent apply(Object result);
}
