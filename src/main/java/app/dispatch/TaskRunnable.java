package app.dispatch;

import app.audio.AudioController;
import app.futures.Completer;
import app.overlay.SpeechController;

/**
 * Runs one deferred action selected by kind. Kind 8 releases an audio source and completes the
 * release future; a failure completes it exceptionally instead. Kind 25 is a voice error on a
 * SpeechController (argument the utterance id).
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
            case 25: {
                // A voice error ends the preview it belongs to; other utterances are ignored.
                SpeechController speech = (SpeechController) this.target;
                String failedId = (String) this.argument;
                if (!speech.previewPrefix.isEmpty() && failedId != null && failedId.startsWith(speech.previewPrefix)) {
                    speech.finish("O Android não conseguiu reproduzir a voz. Confira a voz em português instalada.", false);
                }
                return;
            }
            default:
                throw new IllegalStateException("TaskRunnable kind " + this.kind + " is not implemented");
        }
    }
}
