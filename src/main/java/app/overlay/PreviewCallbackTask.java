/*
 * Closes a voice preview on behalf of a speech progress listener when its utterance finishes or
 * stops; kind 0 handles completion, and any other kind handles an interruption.
 */
package app.overlay;

public final class PreviewCallbackTask implements Runnable {
    public final int kind;
    public final SpeechProgressListener owner;
    public final String text;

    public PreviewCallbackTask(SpeechProgressListener listener, String text, int kind) {
        this.kind = kind;
        this.owner = listener;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                SpeechProgressListener listener = this.owner;
                String doneId = this.text;
                if (doneId != null) {
                    // Only the exact preview tag counts as done; other ids and null are ignored.
                    if (doneId.equals(listener.owner.previewTag)) {
                        listener.owner.finish("", true);
                        return;
                    }
                    return;
                }
                return;
            default:
                SpeechController speechController = this.owner.owner;
                // Every string starts with an empty prefix, so without this check any stopped
                // utterance would end the preview.
                if (!speechController.previewPrefix.isEmpty()) {
                    String stoppedId = this.text;
                    if (stoppedId != null) {
                        if (stoppedId.startsWith(speechController.previewPrefix)) {
                            speechController.finish("Prévia interrompida. Toque para ouvir novamente.", false);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
