// Stand-in for a CameraX capture session's result store under the name the code calls: results by key,
// kept until the session closes; update() wakes whoever waits on the lock.
package app.camera3;

import java.util.LinkedHashMap;
import java.util.Map;

public class Session {
    public final Object lock = new Object();
    public final Map<Object, Object> results = new LinkedHashMap<>();
    public boolean closed;
    public int version;

    /** Called under lock after results changed. */
    public void update() {
        synchronized (lock) {
            version++;
            lock.notifyAll();
        }
    }

    public void close() {
        synchronized (lock) {
            closed = true;
            results.clear();
            lock.notifyAll();
        }
    }
}
