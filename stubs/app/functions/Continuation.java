// Stand-in for the one-argument continuation (a Kotlin lambda taking the task's result) that the
// credentials code implements: apply gets the result and returns what the step yields.
package app.functions;

public interface Continuation {
    Object apply(Object result);
}
