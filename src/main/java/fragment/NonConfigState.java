package fragment;

import java.util.HashMap;

/**
 * The fragments whose state is retained across configuration changes, by unique id.
 */
public class NonConfigState {
    public final HashMap<String, FragmentItem> retained = new HashMap<>();

    public void removeRetained(FragmentItem fragment) {
        retained.remove(fragment.uniqueId);
    }
}
