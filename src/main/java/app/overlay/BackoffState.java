package app.overlay;

import android.os.SystemClock;

import app.component.CacheKey;

import app.connectivity.ConnectivityState;

public final class BackoffState {
    public final Object source;
    public final long delayMillis;
    public long startUptime;

    public BackoffState(ConnectivityState source, long maxDelayMillis) {
        this.source = source;
        this.startUptime = -1L;
        this.delayMillis = maxDelayMillis;
    }

    public BackoffState(CacheKey source, long maxDelayMillis, long startUptime) {
        this.source = source;
        this.delayMillis = maxDelayMillis;
        this.startUptime = startUptime;
    }

    public String key() {
        return ((CacheKey) this.source).value() + ":" + this.delayMillis + ":" + this.startUptime;
    }

    // The interval grows the longer the state has been active.
    public int currentInterval() {
        if (!((ConnectivityState) this.source).isActive()) {
            return 700;
        }
        long uptimeMillis = SystemClock.uptimeMillis();
        if (this.startUptime == -1) {
            this.startUptime = uptimeMillis;
        }
        long duration = uptimeMillis - this.startUptime;
        if (duration <= 120000) {
            return 1000;
        }
        if (duration <= 300000) {
            return 2000;
        }
        return 4000;
    }

    // Requested delay, capped by a limit that depends on the state.
    public int retryDelay() {
        if (!((ConnectivityState) this.source).isActive()) {
            return this.delayMillis > 0 ? Math.min((int) this.delayMillis, 10000) : 10000;
        } else {
            return this.delayMillis > 0 ? Math.min((int) this.delayMillis, 1800000) : 1800000;
        }
    }
}
