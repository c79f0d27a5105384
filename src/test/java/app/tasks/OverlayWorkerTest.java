package app.tasks;

import static app.overlay.SpeechControllerTest.ask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import app.overlay.CommunityHelper;
import app.overlay.PremiumAccess;
import br.com.obrevex.copilot.AppHarness;
import br.com.obrevex.copilot.CommunityMonitorService;
import br.com.obrevex.copilot.MainActivity;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToneGenerator;

@RunWith(RobolectricTestRunner.class)
public class OverlayWorkerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void grant(MainActivity activity, int requestCode, String... permissions) {
        assertEquals(requestCode, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(permissions);
        int[] results = new int[permissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        // The system's answer to the permission request, as the permission controller returns it.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    @Test
    public void consentFlowAsksEachPermissionThenStartsTheMonitor() throws Exception {
        MainActivity activity = AppHarness.open();
        AppHarness.signIn(activity, "driver-c1");
        PremiumAccess.savePremium(app, true, System.currentTimeMillis() + 86400000L, "test");
        ShadowSettings.setCanDrawOverlays(true);
        AppHarness.send(activity, new JSONObject().put("type", "copilot_modules_master").put("accountId", "driver-c1").put("enabled", true));
        ShadowSettings.setCanDrawOverlays(false);
        JSONObject refused = AppHarness.send(activity, new JSONObject().put("type", "community_enable").put("accountId", "driver-c1"));
        assertEquals("Selecione ao menos uma área antes de ligar.", refused.getString("error"));
        AppHarness.send(activity, new JSONObject().put("type", "community_config").put("accountId", "driver-c1").put("config", new JSONObject()
                .put("selectedIds", new JSONArray().put("h3:89a8a061003ffff")).put("distance", 500).put("volume", 85).put("mode", "normal").put("sound", false)));
        JSONObject reply = AppHarness.send(activity, new JSONObject().put("type", "community_enable").put("accountId", "driver-c1"));
        assertTrue(reply.toString(), reply.getBoolean("ok"));

        AlertDialog disclosure = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Ativar Copiloto Área de Risco?", shadowOf(disclosure).getTitle().toString());
        disclosure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
        grant(activity, 7621, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        grant(activity, 7622, Manifest.permission.POST_NOTIFICATIONS);
        Intent overlay = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", overlay.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(overlay, Activity.RESULT_OK, null);

        assertTrue(CommunityHelper.isCommunityEnabled(app));
        assertTrue(CommunityHelper.getPrefs(app).getLong("consentAt", 0) > 0);
        assertEquals(1, CommunityHelper.getPrefs(app).getInt("locationDisclosureVersion", 0));
        boolean started = false;
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            started |= CommunityMonitorService.class.getName().equals(service.getComponent().getClassName());
        }
        assertTrue(started);
    }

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
