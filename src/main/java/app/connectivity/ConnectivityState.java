package app.connectivity;

/** Whether a connection is up; a BackoffState's retry interval grows while it stays up. */
public final class ConnectivityState {
    public volatile boolean active;

    public final boolean isActive() {
        return this.active;
    }
}
