package fragment;

import app.camera.ComponentHolder;

/**
 * The child fragment manager of a fragment; its store holds the child fragments.
 */
public class ChildManager {
    public final ComponentHolder store = new ComponentHolder(0);
}
