/*
 * Adapts a play task into a snapshot whose timestamp is the task's time, read fresh on each call.
 */
package app.usecase;

import app.tasks.PlayTask;

import app.camera3.Snapshot;

public final class TimestampSource implements Snapshot {
    public final PlayTask source;

    public TimestampSource(PlayTask playTask) {
        this.source = playTask;
    }

    @Override
    public final long getTimestamp() {
        return this.source.getTime();
    }
}
