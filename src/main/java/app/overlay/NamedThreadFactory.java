/*
 * Builds threads whose name and setup depend on kind: 0 wraps the task in a PriorityRunnable, 1
 * makes a daemon thread, and any other value gives a plain named thread.
 */
package app.overlay;

import threading.PriorityRunnable;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;

    public NamedThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        switch (kind) {
            case 0:
                return new Thread(new PriorityRunnable(runnable, 1), "Rotaflux-map-editor");
            case 1:
                Thread thread = new Thread(runnable, "Rotaflux-Camera-Gallery");
                thread.setDaemon(true);
                return thread;
            default:
                return new Thread(runnable, "Rotaflux-area-impact");
        }
    }
}
