// Stand-in for androidx.lifecycle's LifecycleRegistry under the name the code calls: a Lifecycle
// (lifecycle-common) that keeps its state and moves each observer, one event at a time, to the
// state an event d(event) leads to. Observers are adapted with lifecycle-common's Lifecycling.
package androidx.lifecycle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class u_2 extends Lifecycle {
    private final WeakReference<LifecycleOwner> owner;
    private final Map<LifecycleObserver, Entry> observers = new LinkedHashMap<>();
    private State state = State.INITIALIZED;

    public u_2(LifecycleOwner owner) {
        this.owner = new WeakReference<>(owner);
    }

    @Override
    public void addObserver(LifecycleObserver observer) {
        if (observers.containsKey(observer)) {
            return;
        }
        Entry entry = new Entry(observer, state == State.DESTROYED ? State.DESTROYED : State.INITIALIZED);
        observers.put(observer, entry);
        move(entry);
    }

    @Override
    public void removeObserver(LifecycleObserver observer) {
        observers.remove(observer);
    }

    @Override
    public State getCurrentState() {
        return state;
    }

    /** Handles a lifecycle event: the state becomes the event's target and observers follow. */
    public void d(Event event) {
        State target = event.getTargetState();
        if (state == target) {
            return;
        }
        if (state == State.INITIALIZED && target == State.DESTROYED) {
            throw new IllegalStateException("no event down from " + state);
        }
        state = target;
        for (Entry entry : new ArrayList<>(observers.values())) {
            if (observers.get(entry.key) == entry) {
                move(entry);
            }
        }
    }

    private void move(Entry entry) {
        LifecycleOwner source = owner.get();
        while (entry.state.compareTo(state) < 0 && observers.get(entry.key) == entry) {
            Event up = Event.upFrom(entry.state);
            if (up == null) {
                break;
            }
            entry.dispatch(source, up);
        }
        while (entry.state.compareTo(state) > 0 && observers.get(entry.key) == entry) {
            Event down = Event.downFrom(entry.state);
            if (down == null) {
                break;
            }
            entry.dispatch(source, down);
        }
    }

    private static final class Entry {
        final LifecycleObserver key;
        final LifecycleEventObserver observer;
        State state;

        Entry(LifecycleObserver key, State state) {
            this.key = key;
            this.observer = Lifecycling.lifecycleEventObserver(key);
            this.state = state;
        }

        void dispatch(LifecycleOwner source, Event event) {
            State next = event.getTargetState();
            observer.onStateChanged(source, event);
            state = next;
        }
    }
}
