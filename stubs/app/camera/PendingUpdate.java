// Stand-in for a deferred library update run by DeferredTaskRunner kind 1, under the name the code calls.
package app.camera;

public interface PendingUpdate {
    void apply();
}
