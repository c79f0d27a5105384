// Stand-in for androidx.lifecycle's LiveData (its AAR is not served): keeps its value with a
// version, and tells each observer (C_2) every new value it has not seen yet.
package androidx.lifecycle;


import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class LiveData {
    static final Object NOT_SET = new Object();

    private final Object lock = new Object();
    /** Each observer with the last version it was told. */
    private final Map<C_2, Integer> observers = new LinkedHashMap<>();
    private volatile Object data = NOT_SET;
    private volatile int version = -1;

    public LiveData() {
    }

    public LiveData(Object value) {
        this.data = value;
        this.version = 0;
    }

    /** The current value, or null when none was set. */
    public Object getValue() {
        Object value = data;
        return value == NOT_SET ? null : value;
    }

    public int getVersion() {
        return version;
    }

    /** Adds an always-active observer; it is told the current value at once if there is one. */
    public void observeForever(C_2 observer) {
        synchronized (observers) {
            if (observers.containsKey(observer)) {
                return;
            }
            observers.put(observer, -1);
        }
        boolean first;
        synchronized (observers) {
            first = observers.size() == 1;
        }
        if (first) {
            onActive();
        }
        tell(observer);
    }

    public void removeObserver(C_2 observer) {
        boolean last;
        synchronized (observers) {
            if (observers.remove(observer) == null) {
                return;
            }
            last = observers.isEmpty();
        }
        if (last) {
            onInactive();
        }
    }

    /** Sets the value and tells every observer. */
    protected void setValue(Object value) {
        version++;
        data = value;
        ArrayList<C_2> all;
        synchronized (observers) {
            all = new ArrayList<>(observers.keySet());
        }
        for (C_2 observer : all) {
            tell(observer);
        }
    }

    /** Called when the first observer is added. */
    protected void onActive() {
    }

    /** Called when the last observer is removed. */
    protected void onInactive() {
    }

    private void tell(C_2 observer) {
        int now = version;
        if (data == NOT_SET) {
            return;
        }
        synchronized (observers) {
            Integer seen = observers.get(observer);
            if (seen == null || seen >= now) {
                return;
            }
            observers.put(observer, now);
        }
        observer.onChanged(data);
    }
}
