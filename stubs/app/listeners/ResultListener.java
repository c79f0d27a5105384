// Stand-in for a Kotlin one-argument function the credentials code passes as a success listener,
// under the name the code calls.
package app.listeners;

public interface ResultListener {
    Object invoke(Object result);
}
