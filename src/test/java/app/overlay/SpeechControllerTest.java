package app.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import br.com.obrevex.copilot.AppHarness;
import br.com.obrevex.copilot.MainActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class SpeechControllerTest {
    /** Posts a bridge message as the page does, lets the app's clock run, and returns its answer or null. */
    public static JSONObject ask(MainActivity activity, String json, long millis) throws Exception {
        if (!(activity.webView instanceof AppHarness.PageView)) activity.webView = new AppHarness.PageView(activity);
        AppHarness.PageView page = (AppHarness.PageView) activity.webView;
        JSONObject message = new JSONObject(json);
        if (message.has("type")) activity.sessionBridge.postMessage(json);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        synchronized (page.received) {
            for (JSONObject reply : page.received) {
                if (message.getString("requestId").equals(reply.optString("requestId"))) return reply;
            }
        }
        return null;
    }

    static void initVoice(MainActivity activity) {
        shadowOf(activity.speechController.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    @Test
    public void voicePreviewSpeaksTheThreeDecisionsOrSaysWhyNot() throws Exception {
        MainActivity activity = AppHarness.open();
        AppHarness.signIn(activity, "preview-1");
        // The engine never answers: after 10 s the preview gives up.
        assertNull(ask(activity, "{\"type\":\"copilot_voice_preview\",\"requestId\":\"v1\"}", 9000));
        assertEquals("A voz não respondeu. Confira o mecanismo de voz do Android.",
                ask(activity, "{\"requestId\":\"v1\"}", 1000).getString("error"));
        // The engine answers but has no Portuguese voice.
        ask(activity, "{\"type\":\"copilot_voice_preview\",\"requestId\":\"v2\"}", 0);
        initVoice(activity);
        assertEquals("A voz em português não está disponível neste aparelho.",
                ask(activity, "{\"requestId\":\"v2\"}", 0).getString("error"));
        // With a pt-BR voice the three phrases play, then the preview reports success.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("pt", "BR"));
        ask(activity, "{\"type\":\"copilot_voice_preview\",\"requestId\":\"v3\"}", 0);
        initVoice(activity);
        TextToSpeech tts = activity.speechController.tts;
        assertEquals(true, ask(activity, "{\"requestId\":\"v3\"}", 0).getBoolean("ok"));
        assertEquals(Arrays.asList("Boa corrida.", "Atenção.", "Não compensa."), shadowOf(tts).getSpokenTextList());
        // The engine fails on the first phrase: the preview ends and says so.
        UtteranceProgressListener app = shadowOf(tts).getUtteranceProgressListener();
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override public void onStart(String id) { app.onError(id, TextToSpeech.ERROR_SYNTHESIS); }
            @Override public void onDone(String id) { }
            @Override public void onError(String id) { }
        });
        assertEquals("O Android não conseguiu reproduzir a voz. Confira a voz em português instalada.",
                ask(activity, "{\"type\":\"copilot_voice_preview\",\"requestId\":\"v4\"}", 0).getString("error"));
    }
}
