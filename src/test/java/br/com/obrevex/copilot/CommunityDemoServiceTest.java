package br.com.obrevex.copilot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class CommunityDemoServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void walksTheScriptedApproachPausesRestartsAndEnds() throws Exception {
        CommunityMonitorServiceTest.setUp(app, "driver-d1");
        ServiceController<CommunityDemoService> controller = Robolectric.buildService(CommunityDemoService.class,
                new Intent(app, CommunityDemoService.class)).create().startCommand(0, 1);
        CommunityDemoService demo = controller.get();
        run(9_100);
        JSONObject status = CommunityDemoService.snapshotStatus(app);
        assertEquals("near", status.getString("phase"));
        assertEquals(2, status.getInt("step"));
        assertTrue(demo.sirenPlayer.lastPlayTime > 0);

        controller.withIntent(new Intent(CommunityDemoService.ACTION_PAUSE)).startCommand(0, 2);
        run(20_000);
        assertEquals(2, CommunityDemoService.snapshotStatus(app).getInt("step"));
        controller.withIntent(new Intent(CommunityDemoService.ACTION_RESUME)).startCommand(0, 3);
        run(20_000);
        status = CommunityDemoService.snapshotStatus(app);
        assertEquals("inside", status.getString("phase"));
        assertTrue(status.getBoolean("simulation"));

        controller.withIntent(new Intent(CommunityDemoService.ACTION_RESTART)).startCommand(0, 4);
        run(700);
        assertEquals(0, CommunityDemoService.snapshotStatus(app).getInt("step"));
        assertFalse(shadowOf(demo).isStoppedBySelf());
        run(73_000);
        assertTrue(shadowOf(demo).isStoppedBySelf());
    }
}
