/*
 * Speaks ride decisions in Portuguese through the platform text-to-speech engine and plays a
 * three-phrase preview. The engine is built in the constructor, and onInit hands its status to the
 * main-looper handler. Until ready is set, a decision is parked in pendingText instead of spoken.
 * configure sets navigation-guidance audio attributes, tries Brazilian and then European
 * Portuguese, and picks the best installed Portuguese voice. finish ends a preview, reports the
 * outcome to the waiting callback and, on failure, detaches this controller from the activity.
 */
package app.overlay;

import android.content.Context;
import android.content.ContextWrapper;
import android.media.AudioAttributes;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.util.Log;

import app.bridge.ResultCallback;
import app.credentials.CompositeCallback;
import br.com.obrevex.copilot.MainActivity;
import camera.video.StatusTask;

import java.util.Locale;
import java.util.Set;

public final class SpeechController implements TextToSpeech.OnInitListener
{
    public static final Locale localeBr = new Locale("pt", "BR");
    public static final Locale localePt = new Locale("pt", "PT");

    /**
     * finish cancels any pending post of this task on the handler.
     */
    public final TtsPreviewTask clearRunnable;
    public final Handler handler;

    public TextToSpeech tts;
    /**
     * Pre-incremented for every decision and every preview, so each utterance id is distinct.
     */
    public int utteranceCounter;
    /**
     * Together with previewPrefix this identifies the current preview; finish resets both to the
     * empty string.
     */
    public String previewTag;
    public String pendingText;
    /**
     * While non-empty, onDecision drops new decisions.
     */
    public String queuedText;
    public String previewPrefix;
    public CompositeCallback pendingCallback;
    public boolean busy;
    public boolean ready;
    public boolean disabled;

    public SpeechController(ContextWrapper context)
    {
        this.handler = new Handler(Looper.getMainLooper());
        this.previewPrefix = "";
        this.previewTag = "";
        this.queuedText = "";
        this.clearRunnable = new TtsPreviewTask(this, 1);
        Context appContext = context.getApplicationContext();
        this.tts = new TextToSpeech(appContext, this);
        this.tts.setOnUtteranceProgressListener(new SpeechProgressListener(this));
    }

    /**
     * Returns null for any other value, null included, since the constant is the receiver of
     * equals.
     */
    public static String decisionText(String d)
    {
        if ("good".equals(d)) return "Boa corrida.";
        if ("attention".equals(d)) return "Atenção.";
        if ("bad".equals(d)) return "Não compensa.";
        return null;
    }

    @Override
    public final void onInit(int status)
    {
        // Status handling is posted to the main-looper handler as StatusTask mode 3 rather than
        // done inside the callback.
        this.handler.post(new StatusTask(this, status, 3));
    }

    public final boolean configure()
    {
        AudioAttributes audioAttributes =
                new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build();
        this.tts.setAudioAttributes(audioAttributes);
        int result = this.tts.setLanguage(localeBr);
        // Falls back to pt-PT only when pt-BR is reported missing or unsupported; any other result
        // is kept.
        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
        {
            result = this.tts.setLanguage(localePt);
        }
        if (result != TextToSpeech.LANG_MISSING_DATA
                && result != TextToSpeech.LANG_NOT_SUPPORTED)
        {
            Set<Voice> voices = this.tts.getVoices();
            // With no voices reported, the engine's default voice for the language stays in use.
            if (voices != null && !voices.isEmpty())
            {
                Voice chosen = null;
                int chosenScore = Integer.MIN_VALUE;
                for (Voice voice : voices)
                {
                    Locale locale = voice.getLocale();
                    if (locale == null || !"pt".equalsIgnoreCase(locale.getLanguage())) continue;
                    if (voice.getFeatures() != null
                            && voice.getFeatures().contains("notInstalled")) continue;
                    // Offline voices first, then region and quality.
                    int score = locale.getCountry().equalsIgnoreCase("BR") ? 100 : 60;
                    // Example: offline pt-BR at quality 400 scores 100 + 10000 + 400 = 10500,
                    // beating online pt-BR at quality 500 (600), but offline pt-PT at quality 500
                    // scores 10560 and wins; ties keep the voice seen first.
                    if (!voice.isNetworkConnectionRequired()) score += 10_000;
                    score += Math.min(voice.getQuality(), 500);
                    if (score > chosenScore)
                    {
                        chosenScore = score;
                        chosen = voice;
                    }
                }
                if (chosen != null) this.tts.setVoice(chosen);
            }
            this.tts.setSpeechRate(0.92f);
            this.tts.setPitch(1.0f);
            return true;
        }
        // Returned when neither Portuguese locale could be set; rate, pitch and voice are then
        // left unchanged.
        return false;
    }

    public final void onDecision(String decision)
    {
        String text = decisionText(decision);
        // Decisions are dropped when unknown, disabled, without an engine, or while queuedText is
        // set.
        if (text == null || this.disabled || this.tts == null || !this.queuedText.isEmpty()) return;
        if (!this.ready)
        {
            // Only the latest decision is kept; a newer one overwrites one still waiting.
            this.pendingText = text;
            return;
        }
        speak(text);
    }

    public final void speak(String text)
    {
        if (this.tts == null || text == null || text.isEmpty()) return;
        Bundle params = new Bundle();
        params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 1.0f);
        String id = "trajeto-decision-" + ++this.utteranceCounter;
        // QUEUE_FLUSH discards anything still playing, so a new decision cuts off the previous
        // one.
        if (this.tts.speak(text, TextToSpeech.QUEUE_FLUSH, params, id) == TextToSpeech.ERROR)
        {
            Log.w("Trajeto.Speech", "O Android rejeitou a orientação por voz.");
        }
    }

    public final void playPreview()
    {
        if (this.tts == null) return;
        Bundle params = new Bundle();
        params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 1.0f);
        // Stops current speech and takes a new prefix, so ids of this preview differ from any
        // earlier utterance.
        this.tts.stop();
        this.previewPrefix = "trajeto-preview-" + ++this.utteranceCounter + "-";
        // previewTag names the third and last phrase of the preview.
        this.previewTag = this.previewPrefix + "2";
        String[] texts = {decisionText("good"), decisionText("attention"), decisionText("bad")};
        for (int i = 0; i < texts.length; i++)
        {
            // The first phrase flushes the queue and the next two are queued behind it in order.
            int mode = i == 0 ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD;
            if (this.tts.speak(texts[i], mode, params, this.previewPrefix + i) == TextToSpeech.ERROR)
            {
                // On the first rejected phrase, failure is reported and any phrases already queued
                // are stopped.
                finish("O Android não conseguiu reproduzir a voz. Confira a voz em português instalada.", false);
                this.tts.stop();
                return;
            }
        }
    }

    public final void finish(String message, boolean success)
    {
        this.handler.removeCallbacks(this.clearRunnable);
        CompositeCallback callback = this.pendingCallback;
        this.pendingCallback = null;
        this.busy = false;
        this.previewPrefix = "";
        this.previewTag = "";
        if (callback != null)
        {
            // The callback's owner must be a MainActivity and its third value a SpeechController,
            // or these casts throw.
            MainActivity activity = (MainActivity)callback.owner;
            MainActivity.reportSpeechResult((String)callback.first, (ResultCallback)callback.second, success, message);
            if (!success)
            {
                SpeechController previous = (SpeechController)callback.third;
                // The activity's reference is cleared only if it still points to the controller
                // named in the callback, so a newer controller is left alone; TtsPreviewTask mode
                // 0 is then posted on that old controller's handler.
                if (activity.speechController == previous)
                {
                    activity.speechController = null;
                    previous.handler.post(new TtsPreviewTask(previous, 0));
                }
            }
        }
    }
}
