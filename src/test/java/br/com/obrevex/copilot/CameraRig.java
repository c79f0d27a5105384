package br.com.obrevex.copilot;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Looper;

import app.overlay.AccountContext;
import app.overlay.PremiumAccess;
import app.overlay.RecordingStore;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

/** The device's part in the camera tests: sign-in with premium, permissions, free space, the media tracks. */
final class CameraRig {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }
    private static final Set<String> probed = new HashSet<>();

    private CameraRig() {
    }

    /** The app opened and signed in, premium set by test code, camera and microphone granted, 4 GB free. */
    static MainActivity signedIn(String account) throws Exception {
        TripRecordingService.instance = null; // a service a failed test left behind
        MainActivity activity = AppHarness.open();
        AppHarness.signIn(activity, account);
        PremiumAccess.savePremium(app(), true, System.currentTimeMillis() + 86400000L, "test");
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        freeBytes(4_000_000_000L);
        probed.clear();
        return activity;
    }

    static void freeBytes(long bytes) {
        int blocks = (int) ((bytes + 4095) / 4096);
        ShadowStatFs.registerStats("/", 4_000_000, blocks, blocks);
    }

    static RecordingStore store() {
        return new RecordingStore(app(), AccountContext.getActiveAccountHash(app()));
    }

    /** The manifest, read under the store's lock as the app reads it (a read beside a write undoes it). */
    static JSONArray manifest() {
        synchronized (RecordingStore.storeLock) {
            return store().readManifest();
        }
    }

    static JSONObject entry(String name) {
        synchronized (RecordingStore.storeLock) {
            return store().findEntry(name);
        }
    }

    /** The permission screen for the back camera; the user allows what it asks for. */
    static CameraPermissionActivity openPermissionScreen() {
        return openPermissionScreen(new Intent(app(), CameraPermissionActivity.class)
                .putExtra("accountScope", AccountContext.getActiveAccountHash(app())).putExtra("camera", "back"));
    }

    /** The permission screen as the intent opens it; the user allows what it asks for. */
    static CameraPermissionActivity openPermissionScreen(Intent open) {
        CameraPermissionActivity screen = Robolectric.buildActivity(CameraPermissionActivity.class, open).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        if (asked != null) {
            shadowOf(app()).grantPermissions(asked.requestedPermissions);
            screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
            AppHarness.idle();
        }
        return screen;
    }

    /** The service the permission screen started, run as the system runs it. */
    static TripRecordingService startFromPermissionScreen() {
        openPermissionScreen();
        Intent start = shadowOf(app()).getNextStartedService();
        return Robolectric.buildService(TripRecordingService.class, start).create().startCommand(0, 1).get();
    }

    /** Records for the given seconds of the main looper's clock. */
    static void advance(int seconds) {
        giveTracks();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Asks the running service to stop, as the notification's action does. */
    static void stop(TripRecordingService service) {
        shadowOf(app()).clearStartedServices(); // other services' starts the app asked for before
        TripRecordingService.stop(app());
        service.onStartCommand(shadowOf(app()).getNextStartedService(), 0, 2);
        ended(service);
    }

    /** Waits for the service to end its session and stop itself, then destroys it as the system does. */
    static void ended(TripRecordingService service) {
        until(() -> service.finished);
        if (!shadowOf(service).isStoppedBySelf()) throw new AssertionError("the service did not stop");
        service.onDestroy();
    }

    /** Runs the main looper and the workers until the condition holds (10 s at most). */
    static void until(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            giveTracks();
            AppHarness.idle();
            AppHarness.sleep(5);
        }
    }

    /** The camera's part files read as MP4 with a video and an audio track, as a device's would. */
    static void giveTracks() {
        File[] files = store().accountDir.listFiles();
        if (files == null) return;
        for (File file : files) {
            String path = file.getPath();
            if (!path.endsWith(".part") || !probed.add(path)) continue;
            for (String name : new String[] {path, path.substring(0, path.length() - 5)}) {
                DataSource source = DataSource.toDataSource(name);
                ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat("video/avc", 640, 480), new byte[16]);
                ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/mp4a-latm", 48000, 1), new byte[16]);
            }
        }
    }
}
