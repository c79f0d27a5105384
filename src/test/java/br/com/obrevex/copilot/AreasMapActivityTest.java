package br.com.obrevex.copilot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;

import app.overlay.AccountContext;
import app.overlay.AreasMapTask;
import app.overlay.CommunityHelper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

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

    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void showsTheCellsSavesTheSettingsAndRefreshesFromTheBackend() throws Exception {
        CommunityMonitorServiceTest.setUp(app, "driver-a1");
        // The page's login leaves the session token in the WebView's cookie store.
        CookieManager.getInstance().setCookie("https://staging.example",
                "obrevex_access_token=" + AppHarness.backend().store().createAccount("driver-a1"));
        AreasMapActivity map = Robolectric.buildActivity(AreasMapActivity.class, new Intent(app, AreasMapActivity.class)
                .putExtra("accountScope", AccountContext.hashAccountId("driver-a1"))).setup().get();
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

        map.selectArea(CommunityMonitorServiceTest.CELL, true);
        map.showAreaLevelDialog();
        click(map.activeDialog.getWindow().getDecorView(), "Alto");
        click(map.activeDialog.getWindow().getDecorView(), "Salvar");
        await(() -> "Avaliação enviada. Atualização coletiva após consolidação.".equals(ShadowToast.getTextOfLatestToast()));

        // Simulation controls: "Simular funcionamento", then Iniciar starts the simulator.
        new AreasMapTask(map, 14).run();
        new AreasMapTask(map, 8).run();
        Intent demo = shadowOf(app).getNextStartedService();
        while (!CommunityDemoService.class.getName().equals(demo.getComponent().getClassName())) {
            demo = shadowOf(app).getNextStartedService();
        }
        assertEquals(CommunityDemoService.ACTION_RESTART, demo.getAction());

        map.refreshAreas(true);
        await(() -> app.getSharedPreferences(AccountContext.getScopedPrefsName(app, "area_community_v1"),
                Context.MODE_PRIVATE).contains("regionCache"));
    }
}
