package br.com.obrevex.copilot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.overlay.AreasMapTask;
import app.overlay.CommunityHelper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AreasMapActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 20000L;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // The map update waits 140 ms on the main looper's clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
            AppHarness.sleep(20);
        }
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean click(View view, String text) {
        return find(view, text).performClick();
    }

    /** A tap at the middle of the map view, where the camera's target lies. */
    private static void tapCentre(AreasMapActivity map) {
        float x = map.mapView.getWidth() / 2f, y = map.mapView.getHeight() / 2f;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            map.mapView.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, action, x, y, 0));
        }
    }

    @Test
    public void showsTheCellsSavesTheSettingsAndRefreshesFromTheBackend() throws Exception {
        // Signed in through the page, which then opens the map.
        MainActivity page = AppHarness.open();
        AppHarness.signIn(page, "driver-a1");
        CommunityMonitorServiceTest.setUp(app, "driver-a1");
        AppHarness.send(page, new JSONObject().put("type", "community_map_open").put("accountId", "driver-a1"));
        AreasMapActivity map = Robolectric.buildActivity(AreasMapActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        await(() -> map.areaSnapshot != null);
        map.searchInput.setText("Área");
        map.filterSearchResults();
        assertTrue(map.searchResults.getChildCount() > 0);
        await(() -> map.areaSource != null && map.areaSource.getGeoJson() != null
                && map.areaSource.getGeoJson().contains("h3:"));

        map.requestLocation();
        Location here = CommunityMonitorServiceTest.fix(0);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
        AppHarness.idle();
        assertEquals(here.getLatitude(), map.map.d.c().target.a(), 1e-6);

        new AreasMapTask(map, 12).run();
        click(map.activeDialog.getWindow().getDecorView(), "Salvar configurações");
        assertEquals("Configurações salvas.", ShadowToast.getTextOfLatestToast());
        // Cleared only once PUT /api/areas/preferences succeeded.
        await(() -> !CommunityHelper.getPrefs(app).getBoolean("cloudPending", true));

        // A tap on the cell at the located position opens its rating sheet; the rating comes back as the
        // driver's own, pending, then consolidated in the region refresh.
        tapCentre(map);
        assertEquals(CommunityMonitorServiceTest.CELL, map.selectedAreaId);
        click(map.activeDialog.getWindow().getDecorView(), "Alto");
        click(map.activeDialog.getWindow().getDecorView(), "Salvar");
        await(() -> "Avaliação enviada. Atualização coletiva após consolidação.".equals(ShadowToast.getTextOfLatestToast()));
        await(() -> !map.loadingBase);
        tapCentre(map);
        assertNotNull(find(map.activeDialog.getWindow().getDecorView(), "Sua avaliação · aguardando consolidação"));
        AppHarness.backend().store().consolidate();
        new AreasMapTask(map, 11).run(); // "Atualizar região"
        await(() -> {
            JSONObject cell = map.areaStates.optJSONObject(CommunityMonitorServiceTest.CELL);
            return cell != null && cell.optInt("contributors") == 1 && !cell.optBoolean("pending");
        });
        assertEquals(3, map.areaStates.getJSONObject(CommunityMonitorServiceTest.CELL).getInt("level"));

        // Simulation controls: "Simular funcionamento", then Iniciar starts the simulator.
        new AreasMapTask(map, 14).run();
        new AreasMapTask(map, 8).run();
        Intent demo = shadowOf(app).getNextStartedService();
        while (!CommunityDemoService.class.getName().equals(demo.getComponent().getClassName())) {
            demo = shadowOf(app).getNextStartedService();
        }
        assertEquals(CommunityDemoService.ACTION_RESTART, demo.getAction());
    }
}
