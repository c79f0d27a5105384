package br.com.obrevex.copilot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.AudioManager;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import app.overlay.AccountContext;
import app.overlay.CommunityHelper;
import app.overlay.CopilotGeo;
import app.overlay.PremiumAccess;

import com.uber.h3core.H3Core;
import com.uber.h3core.util.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CommunityMonitorServiceTest {
    static final String CELL = "h3:89a8a061003ffff";
    private final Application app = RuntimeEnvironment.getApplication();

    /** An account with premium (test code), the master switch, the monitor on and one watched cell. */
    static void setUp(Context app, String accountId) throws Exception {
        AccountContext.setActiveAccount(app, accountId);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        PremiumAccess.savePremium(app, true, System.currentTimeMillis() + 86400000L, "test");
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity.inForeground = true;
        CopilotGeo.setMasterEnabled(app, true);
        CommunityHelper.getPrefs(app).edit().putBoolean("enabled", true)
                .putLong("consentAt", System.currentTimeMillis()).commit();
        CommunityHelper.saveSettings(app, new JSONObject().put("selectedIds", new JSONArray().put(CELL))
                .put("distance", 500).put("volume", 85).put("mode", "normal").put("sound", true), false);
    }

    /** A fresh, accurate fix at the watched cell's centre moved north by metres. */
    static Location fix(double northMetres) throws Exception {
        LatLng centre = H3Core.newInstance().cellToLatLng(Long.parseUnsignedLong(CELL.substring(3), 16));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(centre.lat + northMetres / 111320.0);
        location.setLongitude(centre.lng);
        location.setAccuracy(10f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    static CommunityMonitorService start(Context app) {
        return Robolectric.buildService(CommunityMonitorService.class,
                new Intent().putExtra("scope", AccountContext.hashAccountId(AccountContext.getActiveAccountId(app))))
                .create().startCommand(0, 1).get();
    }

    static void deliver(CommunityMonitorService service, Location location) {
        shadowOf(service.workerThread.getLooper()).idle();
        shadowOf(service.locationManager).simulateLocation(location);
        shadowOf(service.workerThread.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void followsTheLocationSoundsTheSirenAndStopsFromItsNotification() throws Exception {
        setUp(app, "driver-m1");
        CommunityMonitorService service = start(app);
        Notification ongoing = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(4963);
        assertEquals("Desligar identificação", ongoing.actions[0].title.toString());
        assertEquals("waiting", service.state.getString("phase"));

        deliver(service, fix(0));
        assertEquals("inside", service.state.getString("phase"));
        assertTrue(service.locationTracker.lastPlayTime > 0);

        Intent stop = shadowOf(ongoing.actions[0].actionIntent).getSavedIntent();
        assertEquals("br.com.obrevex.copilot.teste.community.STOP", stop.getAction());
        service.onStartCommand(stop, 0, 2);
        assertFalse(CommunityHelper.isCommunityEnabled(app));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void refusesStaleOrVagueFixesAndStaysSilentWhilePaused() throws Exception {
        setUp(app, "driver-m2");
        CommunityMonitorService service = start(app);
        // Stamps rise by more than the request interval, as the location shadow delivers them.
        Location old = fix(0);
        old.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() - 21_000_000_000L);
        Location vague = fix(0);
        vague.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() - 10_000_000_000L);
        vague.setAccuracy(51f);
        Location future = fix(0);
        future.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + 5_000_000_000L);
        for (Location refused : new Location[] {old, vague, future}) {
            deliver(service, refused);
        }
        assertEquals(0, service.fixCount);
        assertEquals("Aguardando localização", service.state.getString("title"));

        CommunityMonitorService.pause(0);
        assertEquals(SystemClock.elapsedRealtime() + 60_000L, CommunityMonitorService.pauseUntilMs);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(9));
        Location inside = fix(0);
        deliver(service, inside);
        Location earlier = fix(0);
        earlier.setElapsedRealtimeNanos(inside.getElapsedRealtimeNanos() - 1_000_000_000L);
        service.workerHandler.post(() -> service.locationListener.onLocationChanged(earlier));
        shadowOf(service.workerThread.getLooper()).idle();
        assertEquals(1, service.fixCount);
        assertEquals("inside", service.state.getString("phase"));
        assertEquals(-100000L, service.locationTracker.lastPlayTime);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        assertFalse(CommunityMonitorService.isPaused());

        CommunityMonitorService.togglePause();
        assertEquals(SystemClock.elapsedRealtime() + 120_000L, CommunityMonitorService.pauseUntilMs);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.callback.detailView.getText().toString().endsWith("Alertas pausados"));
        CommunityMonitorService.togglePause();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CommunityMonitorService.isPaused());
        assertFalse(service.callback.detailView.getText().toString().contains("Alertas pausados"));
    }
}
