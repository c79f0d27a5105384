package app.overlay;

public interface StateListener {
    /**
     * Receives an id together with its new active flag.
     */
    void onStateChanged(String id, boolean active);
}
