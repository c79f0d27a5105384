package app.overlay;

/** A pending removal of an absent offer: its absence state and the task posted to expire it. */
public final class AbsenceTimer {
    public final BackoffState state;
    public final Runnable task;

    public AbsenceTimer(BackoffState state, Runnable task) {
        this.state = state;
        this.task = task;
    }
}
