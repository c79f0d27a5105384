/*
 * Ends a speech preview for SpeechController in one of two ways, chosen by kind. Kind 0 reports
 * that the preview ended and tears the engine down: it marks the controller disabled, not ready
 * and not busy, drops the pending text, stops and shuts down the TextToSpeech instance, and clears
 * the reference. Other kinds report that the voice did not respond and only stop the current
 * speech, keeping the engine.
 */
package app.overlay;

import android.speech.tts.TextToSpeech;

public final class TtsPreviewTask implements Runnable {
    public final SpeechController owner;
    public final int kind;

    public TtsPreviewTask(SpeechController speechController, int kind) {
        this.kind = kind;
        this.owner = speechController;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                SpeechController speechController = this.owner;
                speechController.finish("Prévia encerrada.", false);
                speechController.disabled = true;
                speechController.ready = false;
                speechController.pendingText = null;
                speechController.busy = false;
                TextToSpeech textToSpeech = speechController.tts;
                if (textToSpeech != null) {
                    textToSpeech.stop();
                    speechController.tts.shutdown();
                    // Clearing the reference after shutdown keeps later calls from reaching a
                    // released engine.
                    speechController.tts = null;
                    return;
                }
                return;
            default:
                SpeechController speechController2 = this.owner;
                speechController2.finish("A voz não respondeu. Confira o mecanismo de voz do Android.", false);
                TextToSpeech textToSpeech2 = speechController2.tts;
                if (textToSpeech2 != null) {
                    textToSpeech2.stop();
                    // The engine is only stopped, not shut down, so the controller can use it
                    // again.
                    return;
                }
                return;
        }
    }
}
