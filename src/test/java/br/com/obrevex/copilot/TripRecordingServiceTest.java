package br.com.obrevex.copilot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import app.overlay.PremiumAccess;
import app.overlay.RecordingStore;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TripRecordingServiceTest {
    private final NotificationManager notifications = CameraRig.app().getSystemService(NotificationManager.class);

    @Test
    public void recordsATripFromThePermissionScreen() throws Exception {
        CameraRig.signedIn("driver-cam1");
        shadowOf(CameraRig.app()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        CameraPermissionActivity screen = CameraRig.openPermissionScreen();
        assertEquals(4819, shadowOf(screen).getLastRequestedPermission().requestCode);
        assertTrue(screen.isFinishing());
        Intent result = null;
        for (Intent sent : shadowOf(CameraRig.app()).getBroadcastIntents()) {
            if ("br.com.obrevex.copilot.teste.camera.PERMISSION_RESULT".equals(sent.getAction())) result = sent;
        }
        assertEquals("", result.getStringExtra("error"));
        TripRecordingService service = Robolectric.buildService(TripRecordingService.class,
                shadowOf(CameraRig.app()).getNextStartedService()).create().startCommand(0, 1).get();
        RecordingStore store = CameraRig.store();
        CameraRig.until(() -> "active".equals(store.currentState()));
        File part = service.outputFile;
        assertTrue(part.getName(), part.getName().matches("camera_back_\\d+\\.mp4\\.part"));
        assertEquals(TripRecordingService.NOTIFICATION_ID, shadowOf(service).getLastForegroundNotificationId());
        CameraRig.advance(3);
        assertEquals(32 + 3 * 131072, part.length());
        assertEquals(3000L, store.prefs.getLong("elapsed_ms", 0));
        assertTrue(System.currentTimeMillis() - store.prefs.getLong("heartbeat", 0) < 5000L);
        CameraRig.stop(service);
        JSONArray manifest = CameraRig.manifest();
        assertEquals(1, manifest.length());
        JSONObject entry = manifest.getJSONObject(0);
        assertEquals(part.getName().replace(".part", ""), entry.getString("filename"));
        assertEquals("valid", entry.getString("status"));
        assertEquals(3000L, entry.getLong("durationMs"));
        assertEquals(new File(store.accountDir, entry.getString("filename")).length(), entry.getLong("sizeBytes"));
        assertFalse(part.exists());
        assertEquals("idle", store.currentState());
    }

    @Test
    public void cutsASegmentWhenItsTimeRunsOut() throws Exception {
        CameraRig.signedIn("driver-cam2");
        RecordingStore store = CameraRig.store();
        store.prefs.edit().putInt("segment_duration_minutes", 1).apply();
        TripRecordingService service = CameraRig.startFromPermissionScreen();
        CameraRig.until(() -> "active".equals(store.currentState()));
        File first = service.outputFile;
        CameraRig.advance(61);
        CameraRig.until(() -> service.outputFile != null && !service.outputFile.equals(first));
        CameraRig.advance(2);
        CameraRig.stop(service);
        JSONArray manifest = CameraRig.manifest();
        assertEquals(manifest.toString(), 2, manifest.length());
        assertEquals(60000L, manifest.getJSONObject(0).getLong("durationMs"));
        assertEquals("valid", manifest.getJSONObject(1).getString("status"));
        assertEquals("", store.prefs.getString("last_error", "?"));
    }

    @Test
    public void keepsRecordingWithinTheStorageBudget() throws Exception {
        CameraRig.signedIn("driver-cam3");
        RecordingStore store = CameraRig.store();
        CameraRig.freeBytes(200_000_000L);
        TripRecordingService refused = CameraRig.startFromPermissionScreen();
        CameraRig.ended(refused);
        assertEquals("Não há espaço livre suficiente no armazenamento do aparelho.", store.prefs.getString("last_error", ""));
        assertEquals(0, store.accountDir.list().length);
        // 2 MB above the 256 MB reserve: each segment may take half of it, and the next one starts.
        CameraRig.freeBytes(258_000_000L);
        TripRecordingService service = CameraRig.startFromPermissionScreen();
        CameraRig.until(() -> "active".equals(store.currentState()));
        File first = service.outputFile;
        CameraRig.advance(8);
        CameraRig.until(() -> service.outputFile != null && !service.outputFile.equals(first));
        JSONObject entry = CameraRig.manifest().getJSONObject(0);
        assertTrue(entry.toString(), entry.getLong("sizeBytes") <= 1_001_472L && entry.getLong("sizeBytes") > 900_000L);
        assertEquals("active", store.currentState());
        CameraRig.stop(service);
    }

    @Test
    public void stopsWhenPremiumEndsAPermissionIsRevokedOrTheAccountChanges() throws Exception {
        MainActivity activity = CameraRig.signedIn("driver-cam4");
        RecordingStore store = CameraRig.store();
        TripRecordingService service = CameraRig.startFromPermissionScreen();
        CameraRig.until(() -> "active".equals(store.currentState()));
        CameraRig.advance(2);
        PremiumAccess.savePremium(CameraRig.app(), false, 0L, "test");
        CameraRig.advance(1);
        CameraRig.ended(service);
        String ended = "Seu acesso Premium terminou. A gravação foi encerrada com segurança.";
        assertEquals(ended, store.prefs.getString("last_error", ""));
        assertEquals("idle", store.currentState());
        assertEquals("valid", CameraRig.manifest().getJSONObject(0).getString("status"));
        assertEquals(ended, notice());

        PremiumAccess.savePremium(CameraRig.app(), true, System.currentTimeMillis() + 86400000L, "test");
        TripRecordingService second = CameraRig.startFromPermissionScreen();
        CameraRig.until(() -> "active".equals(store.currentState()));
        CameraRig.advance(2);
        shadowOf(CameraRig.app()).denyPermissions(Manifest.permission.CAMERA);
        CameraRig.advance(1);
        CameraRig.ended(second);
        assertEquals("A permissão da câmera ou do microfone foi retirada. A gravação foi encerrada.", notice());
        assertEquals(2, CameraRig.manifest().length());

        shadowOf(CameraRig.app()).grantPermissions(Manifest.permission.CAMERA);
        TripRecordingService third = CameraRig.startFromPermissionScreen();
        CameraRig.until(() -> "active".equals(store.currentState()));
        CameraRig.advance(2);
        AppHarness.signIn(activity, "driver-cam5");
        CameraRig.ended(third);
        assertEquals("A conta mudou. A gravação foi encerrada.", store.prefs.getString("last_error", ""));
        assertEquals(3, store.readManifest().length());
    }

    private String notice() {
        for (android.service.notification.StatusBarNotification posted : notifications.getActiveNotifications()) {
            if (posted.getId() == TripRecordingService.NOTICE_ID) return posted.getNotification().extras.getString(Notification.EXTRA_TEXT);
        }
        return null;
    }
}
