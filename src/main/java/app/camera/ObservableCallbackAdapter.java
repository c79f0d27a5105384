/*
 * A CaptureCallback whose behaviour depends on mode. In mode 1 it holds a CallbackGroup weakly and
 * copies each completion to every member's configured callbacks, tagged with the member's tag. In
 * mode 2 it stores each result in a Session under the session's lock. In mode 0 it hands
 * cancellations to a background DeferredTaskRunner of kind 0. Other modes ignore every event.
 */
package app.camera;

import app.tasks.CameraEvent;
import app.tasks.CaptureCallback;
import app.tasks.PlayTask;

import support.BackgroundExecutor;

import capture.CallbackGroup;
import capture.TaggedResult;

import results.ResultHolder;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;

import app.camera3.Session;
import app.camera3.PresenceHolder;

public final class ObservableCallbackAdapter
extends CaptureCallback {
    public final int mode;
    public final Object ref;

    public ObservableCallbackAdapter(int mode, Object ref) {
        super();
        this.mode = mode;
        this.ref = ref;
    }

    public ObservableCallbackAdapter(CallbackGroup group) {
        super();
        this.mode = 1;
        // The weak reference means this adapter does not keep the group alive.
        this.ref = new WeakReference<>(group);
    }

    @Override
    public void onCompleted(int id, PlayTask result) {
        switch (this.mode) {
            case 1: {
                CallbackGroup group = (CallbackGroup) ((WeakReference) this.ref).get();
                // Once the group has been collected, completions are silently dropped.
                if (group != null) {
                    for (PresenceHolder holder : (HashSet<PresenceHolder>) group.members) {
                        CameraEvent event = holder.event;
                        for (CaptureCallback callback : (List<CaptureCallback>) event.config.callbacks) {
                            // Each callback receives a fresh TaggedResult carrying the event's tag
                            // and -1.
                            callback.onCompleted(id, new TaggedResult(result, event.config.tag, -1L));
                        }
                    }
                }
                return;
            }
            case 2: {
                Session session = (Session) this.ref;
                synchronized (session.lock) {
                    // Results that arrive after the session is closed are discarded.
                    if (!session.closed) {
                        session.results.put(result.key(), new ResultHolder(result));
                        session.update();
                    }
                }
                return;
            }
            default: {
                return;
            }
        }
    }

    @Override
    public void onCancelled(int id) {
        switch (this.mode) {
            default: {
                return;
            }
            case 0: 
        }
        // Only mode 0 reaches this line; every other mode returns in the default branch.
        BackgroundExecutor.get().execute(new DeferredTaskRunner(0, this));
    }
}
