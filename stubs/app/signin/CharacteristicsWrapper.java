// Stand-in for a class the shrinker merged under this name (an int kind): CameraX's CameraCharacteristicsCompat
// (constraints: the dynamic-range constraints; fromCharacteristics), a future callback on a capture-session
// opener (kind 23), an audio-source holder (source) and a task source that can be cancelled (cancel).
package app.signin;

import app.futures.Dispatcher;

import dynamicrange.DynamicRangeConstraints;

public class CharacteristicsWrapper implements Dispatcher.FutureCallback {
    public final int kind;
    public final Object target;
    /** The camera's dynamic-range constraints. */
    public Object constraints;
    /** The audio source this holder serves. */
    public Object source;
    /** The last failure heard as a future callback. */
    public Throwable failure;
    private volatile boolean cancelled;

    public CharacteristicsWrapper(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * The compat wrapper of a camera's characteristics. A device stand-in: no dynamic-range profile is
     * reported, so the constraints start empty.
     */
    public static CharacteristicsWrapper fromCharacteristics(Object characteristics) {
        CharacteristicsWrapper wrapper = new CharacteristicsWrapper(0, characteristics);
        wrapper.constraints = new DynamicRangeConstraints();
        return wrapper;
    }

    @Override
    public void onSuccess(Object result) {
        this.failure = null;
    }

    @Override
    public void onFailure(Throwable t) {
        this.failure = t;
    }

    /** Marks the task cancelled. */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
