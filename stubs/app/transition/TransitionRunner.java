// Stand-in for a fragment transition effect under the name the code calls; `state` is the operation
// it runs for.
package app.transition;

public final class TransitionRunner {
    public final TransitionState state;

    public TransitionRunner(TransitionState state) {
        this.state = state;
    }
}
