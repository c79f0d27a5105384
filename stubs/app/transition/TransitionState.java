// Stand-in for a fragment special-effects operation's state under the name the code calls.
package app.transition;

public final class TransitionState {
    public final int finalState;

    public TransitionState(int finalState) {
        this.finalState = finalState;
    }
}
