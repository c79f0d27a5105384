package app.tasks;

/**
 * Listener of one tone preview: key is the request id the page sent, call the bridge callback
 * (app.bridge.ResultCallback) that hears how the preview ended.
 */
public final class OrientationSink {
    public final Object key;
    public final Object call;

    public OrientationSink(String key, Object call) {
        this.key = key;
        this.call = call;
    }
}
