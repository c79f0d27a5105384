package app.dispatch;

import app.audio.AudioController;
import app.futures.Completer;

/**
 * Runs one deferred action selected by kind. Kind 8 releases an audio source and completes the
 * release future; a failure completes it exceptionally instead.
 */
public final class TaskRunnable implements Runnable {
    public final Object target;
    public final int kind;
    public final Object argument;

    public TaskRunnable(Object target, int kind, Object argument) {
        this.target = target;
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 8: {
                AudioController audio = (AudioController) this.target;
                Completer completer = (Completer) this.argument;
                try {
                    audio.release();
                    completer.set(null);
                } catch (Throwable thrown) {
                    completer.setException(thrown);
                }
                return;
            }
            default:
                // Kind 25 (SpeechProgressListener's voice error on a SpeechController) is the
                // app's own branch and is not written yet.
                throw new IllegalStateException("TaskRunnable kind " + this.kind + " is not implemented");
        }
    }
}
