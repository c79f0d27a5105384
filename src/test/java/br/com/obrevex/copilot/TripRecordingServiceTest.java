package br.com.obrevex.copilot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.overlay.AccountContext;
import app.overlay.PremiumAccess;
import app.overlay.RecordingStore;

import camera.video.VideoCamera;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLegacyMatrix;
import org.robolectric.shadows.ShadowSettings;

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
        // The "balanced" profile: 1.5 Mbps video and 96 kbps audio.
        assertEquals(32 + 3 * (1_500_000 + 96_000) / 8, part.length());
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
        String oldScope = AccountContext.getActiveAccountHash(CameraRig.app());
        AppHarness.signIn(activity, "driver-cam5");
        CameraRig.ended(third);
        assertEquals("A conta mudou. A gravação foi encerrada.", store.prefs.getString("last_error", ""));
        assertEquals(3, store.readManifest().length());
        // A start still made for the old account is refused, after the foreground start Android requires.
        shadowOf(CameraRig.app()).clearStartedServices();
        TripRecordingService.startRecording(CameraRig.app(), "back", oldScope);
        TripRecordingService refused = Robolectric.buildService(TripRecordingService.class,
                started(TripRecordingService.class)).create().startCommand(0, 1).get();
        assertTrue(shadowOf(refused).isStoppedBySelf());
        assertEquals(TripRecordingService.NOTIFICATION_ID, shadowOf(refused).getLastForegroundNotificationId());
    }

    @Test
    @Config(shadows = PolyMatrix.class)
    public void recordsAtTheChosenQualityOnTheChosenCameraThroughTheWatermark() throws Exception {
        MainActivity activity = CameraRig.signedIn("driver-cam6");
        ShadowSettings.setCanDrawOverlays(true);
        for (String message : new String[] {"{\"type\":\"copilot_modules_master\",\"accountId\":\"driver-cam6\",\"enabled\":true}",
                "{\"type\":\"camera_set_quality\",\"profile\":\"high\"}", "{\"type\":\"camera_set_facing\",\"camera\":\"front\"}",
                "{\"type\":\"camera_start\",\"camera\":\"front\"}"}) {
            JSONObject answer = AppHarness.send(activity, new JSONObject(message));
            assertTrue(answer.toString(), answer.getBoolean("ok"));
        }
        TripRecordingService service = Robolectric.buildService(TripRecordingService.class,
                started(TripRecordingService.class)).create().startCommand(0, 1).get();
        RecordingStore store = CameraRig.store();
        CameraRig.until(() -> "active".equals(store.currentState()));
        File part = service.outputFile;
        assertTrue(part.getName(), part.getName().startsWith("camera_front_"));
        VideoCamera camera = (VideoCamera) service.videoCapture.getOutput();
        assertEquals(0, camera.lensFacing);
        CameraRig.advance(3);
        // The "high" profile: 3 Mbps video and 96 kbps audio.
        assertEquals(32 + 3 * (3_000_000 + 96_000) / 8, part.length());
        // Each second's frame went through the app's watermark draw.
        CameraRig.until(() -> camera.frameCanvas != null && shadowOf(camera.frameCanvas).getTextHistoryCount() == 3);
        assertEquals("TripGauge", shadowOf(camera.frameCanvas).getDrawnTextEvent(2).text);
        CameraRig.stop(service);
        assertEquals("valid", CameraRig.manifest().getJSONObject(0).getString("status"));
    }

    @Test
    public void theBubblesCameraButtonOpensThePermissionScreenAndItsResultReachesThePanel() throws Exception {
        MainActivity activity = CameraRig.signedIn("driver-cam7");
        shadowOf(CameraRig.app()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        for (String message : new String[] {"{\"type\":\"copilot_modules_master\",\"accountId\":\"driver-cam7\",\"enabled\":true}",
                "{\"type\":\"camera_set_facing\",\"camera\":\"front\"}"}) {
            assertTrue(message, AppHarness.send(activity, new JSONObject(message)).getBoolean("ok"));
        }
        // The app goes to the background and its bubble is tapped: the panel opens.
        ServiceController<JourneyBubbleService> bubble = null;
        for (int round = 0; round < 2; round++) {
            if (round == 1) new Instrumentation().callActivityOnPause(activity);
            for (Intent intent; (intent = started(JourneyBubbleService.class)) != null; ) {
                bubble = bubble == null ? Robolectric.buildService(JourneyBubbleService.class, intent).create() : bubble.withIntent(intent);
                bubble.startCommand(0, 1);
            }
            AppHarness.idle();
        }
        JourneyBubbleService service = bubble.get();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            service.bubbleLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
        }
        CameraRig.until(() -> find(service.overlayPanel, "Saldo de hoje: R$ 0,00") != null);
        find(service.overlayPanel, "Câmera").performClick();
        Intent open = shadowOf(CameraRig.app()).getNextStartedActivity();
        assertEquals(CameraPermissionActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("front", open.getStringExtra("camera"));
        assertEquals("camera_toggle", service.overlayPanel.pendingAction);
        // The user allows what the screen asks; Android runs the recording's start, then the screen's result.
        ServiceController<TripRecordingService> recording = Robolectric.buildService(TripRecordingService.class).create();
        CameraPermissionActivity screen = Robolectric.buildActivity(CameraPermissionActivity.class, open).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        shadowOf(CameraRig.app()).grantPermissions(asked.requestedPermissions);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        shadowOf(Looper.getMainLooper()).runOneTask();
        recording.withIntent(started(TripRecordingService.class)).startCommand(0, 1);
        assertEquals("", service.overlayPanel.pendingAction);
        CameraRig.until(() -> find(service.overlayPanel, "Parar gravação") != null);
        assertTrue(recording.get().outputFile.getName().startsWith("camera_front_"));
        CameraRig.stop(recording.get());
    }

    /** Android's Matrix.setPolyToPoly for three points (an affine map), which Robolectric's legacy graphics lack. */
    @Implements(Matrix.class)
    public static class PolyMatrix extends ShadowLegacyMatrix {
        @RealObject
        private Matrix real;

        @Implementation
        protected boolean setPolyToPoly(float[] src, int srcIndex, float[] dst, int dstIndex, int pointCount) {
            float ax = src[srcIndex + 2] - src[srcIndex], ay = src[srcIndex + 3] - src[srcIndex + 1];
            float bx = src[srcIndex + 4] - src[srcIndex], by = src[srcIndex + 5] - src[srcIndex + 1];
            float cx = dst[dstIndex + 2] - dst[dstIndex], cy = dst[dstIndex + 3] - dst[dstIndex + 1];
            float dx = dst[dstIndex + 4] - dst[dstIndex], dy = dst[dstIndex + 5] - dst[dstIndex + 1];
            float det = ax * by - bx * ay;
            if (pointCount != 3 || det == 0) return false;
            float m00 = (cx * by - dx * ay) / det, m01 = (dx * ax - cx * bx) / det;
            float m10 = (cy * by - dy * ay) / det, m11 = (dy * ax - cy * bx) / det;
            real.setValues(new float[] {m00, m01, dst[dstIndex] - m00 * src[srcIndex] - m01 * src[srcIndex + 1],
                m10, m11, dst[dstIndex + 1] - m10 * src[srcIndex] - m11 * src[srcIndex + 1], 0, 0, 1});
            return true;
        }
    }

    /** The app's next start of this service (other services' starts are passed over), or null. */
    private static Intent started(Class<?> type) {
        for (Intent intent; (intent = shadowOf(CameraRig.app()).getNextStartedService()) != null; ) {
            if (type.getName().equals(intent.getComponent().getClassName())) return intent;
        }
        return null;
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private String notice() {
        for (android.service.notification.StatusBarNotification posted : notifications.getActiveNotifications()) {
            if (posted.getId() == TripRecordingService.NOTICE_ID) return posted.getNotification().extras.getString(Notification.EXTRA_TEXT);
        }
        return null;
    }
}
