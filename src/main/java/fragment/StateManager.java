package fragment;

/**
 * The state manager of one fragment in the store's active set.
 */
public class StateManager {
    public final FragmentItem fragment;

    public StateManager(FragmentItem fragment) {
        this.fragment = fragment;
    }
}
