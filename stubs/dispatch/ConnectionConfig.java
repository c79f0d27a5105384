// Stand-in for OkHttp's Dispatcher under the name the code calls: the cap on concurrent requests
// (maxConnections) and apply(), which re-checks the cap after it changes.
package dispatch;

public class ConnectionConfig {
    public int maxConnections = 64;
    public int running;
    public int waiting;

    // Starts waiting requests while the cap allows; returns whether any started.
    public boolean apply() {
        boolean started = false;
        synchronized (this) {
            while (waiting > 0 && running < maxConnections) {
                waiting--;
                running++;
                started = true;
            }
        }
        return started;
    }
}
