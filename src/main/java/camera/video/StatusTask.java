package camera.video;

import android.speech.tts.TextToSpeech;

import app.overlay.SpeechController;

/**
 * Hands a status to its owner on the owner's thread. Kind 3 is the text-to-speech engine's init
 * status for a SpeechController: on success the engine is configured for Portuguese, then a
 * waiting preview plays or the phrase kept before init is spoken; otherwise speech is disabled
 * and a waiting preview is told that the voice is unavailable.
 */
public final class StatusTask implements Runnable {
    public final Object owner;
    public final int status;
    public final int kind;

    public StatusTask(Object owner, int status, int kind) {
        this.owner = owner;
        this.status = status;
        this.kind = kind;
    }

    @Override
    public final void run() {
        SpeechController controller = (SpeechController) owner;
        // The engine may have been released while the init status was on its way.
        if (controller.tts == null || controller.disabled) return;
        if (status != TextToSpeech.SUCCESS || !controller.configure()) {
            controller.disabled = true;
            controller.ready = false;
            controller.pendingText = null;
            controller.finish("A voz em português não está disponível neste aparelho.", false);
            return;
        }
        controller.ready = true;
        if (controller.busy) {
            controller.playPreview();
            return;
        }
        String text = controller.pendingText;
        controller.pendingText = null;
        if (text != null) controller.speak(text);
    }
}
