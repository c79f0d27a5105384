package app.tasks;

import static app.overlay.SpeechControllerTest.ask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.com.obrevex.copilot.AppHarness;
import br.com.obrevex.copilot.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToneGenerator;

@RunWith(RobolectricTestRunner.class)
public class OverlayWorkerTest {
    @Test
    public void tonePreviewPlaysUntilItsEndAndANewOneInterruptsIt() throws Exception {
        MainActivity activity = AppHarness.open();
        AppHarness.signIn(activity, "tone-1");
        assertNull(ask(activity, "{\"type\":\"copilot_sound_preview\",\"tone\":\"pulse\",\"requestId\":\"t1\"}", 100));
        assertEquals(24, ShadowToneGenerator.getPlayedTones().get(0).type());
        assertEquals(Duration.ofMillis(120), ShadowToneGenerator.getPlayedTones().get(0).duration());
        assertNull(ask(activity, "{\"type\":\"copilot_sound_preview\",\"tone\":\"soft\",\"requestId\":\"t2\"}", 0));
        assertEquals("Prévia interrompida.", ask(activity, "{\"requestId\":\"t1\"}", 0).getString("error"));
        assertEquals(25, ShadowToneGenerator.getPlayedTones().get(1).type());
        assertNull(ask(activity, "{\"requestId\":\"t2\"}", 300));
        assertTrue(ask(activity, "{\"requestId\":\"t2\"}", 100).getBoolean("ok"));
    }
}
