package threading;

import android.os.Process;

/**
 * Runs a task on its thread after setting that thread's Android priority (android.os.Process
 * scale: 0 is the default, positive values are lower priorities).
 */
public final class PriorityRunnable implements Runnable {
    public final Runnable task;
    public final int priority;

    public PriorityRunnable(Runnable task, int priority) {
        this.task = task;
        this.priority = priority;
    }

    @Override
    public void run() {
        Process.setThreadPriority(priority);
        task.run();
    }
}
