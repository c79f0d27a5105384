/*
 * Relays engine progress callbacks to the controller's main-looper handler, so they are handled on
 * the main thread. Done posts PreviewCallbackTask mode 0 and stop posts mode 1, each with the
 * utterance id. Both error variants log a warning and post TaskRunnable 25 with the id; start is
 * ignored.
 */
package app.overlay;

import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import app.dispatch.TaskRunnable;

public final class SpeechProgressListener extends UtteranceProgressListener
{
    public final SpeechController owner;

    public SpeechProgressListener(SpeechController owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onDone(String utteranceId)
    {
        this.owner.handler.post(new PreviewCallbackTask(this, utteranceId, 0));
    }

    @Override
    public final void onStart(String utteranceId)
    {
    }

    @Override
    public final void onStop(String utteranceId, boolean interrupted)
    {
        this.owner.handler.post(new PreviewCallbackTask(this, utteranceId, 1));
    }

    @Override
    public final void onError(String utteranceId, int errorCode)
    {
        SpeechController owner = this.owner;
        Log.w("Trajeto.Speech", "Falha na reprodução da orientação por voz.");
        owner.handler.post(new TaskRunnable(owner, 25, utteranceId));
    }

    @Override
    public final void onError(String utteranceId)
    {
        SpeechController owner = this.owner;
        Log.w("Trajeto.Speech", "Falha na reprodução da orientação por voz.");
        owner.handler.post(new TaskRunnable(owner, 25, utteranceId));
    }
}
