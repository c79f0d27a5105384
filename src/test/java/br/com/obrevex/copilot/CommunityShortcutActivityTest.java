package br.com.obrevex.copilot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.os.Looper;

import app.overlay.AccountContext;
import app.overlay.CommunityHelper;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CommunityShortcutActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<CommunityShortcutActivity> launch(String accountId, Intent intent) throws Exception {
        CommunityMonitorServiceTest.setUp(app, accountId);
        CommunityHelper.getPrefs(app).edit().putBoolean("enabled", false).commit();
        shadowOf(app).clearStartedServices();
        return Robolectric.buildActivity(CommunityShortcutActivity.class, intent).setup();
    }

    @Test
    public void turnsTheMonitorOnAndWaitsForIt() throws Exception {
        // The sign-in publishes the launcher shortcut with the account's scope; the sign-out removes it.
        MainActivity page = AppHarness.open();
        AppHarness.signIn(page, "driver-s1");
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        Intent launcher = shortcuts.getDynamicShortcuts().get(0).getIntent();
        assertEquals(AccountContext.hashAccountId("driver-s1"), launcher.getStringExtra("scope"));
        CommunityShortcutActivity shortcut = launch("driver-s1", launcher).get();
        assertTrue(CommunityHelper.isCommunityEnabled(app));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(CommunityMonitorService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(CommunityMonitorService.class, start).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        assertTrue(shortcut.isFinishing());
        assertTrue(CommunityHelper.isCommunityEnabled(app));
        AppHarness.send(page, new JSONObject().put("type", "auth_clear"));
        assertTrue(shortcuts.getDynamicShortcuts().isEmpty());
    }

    @Test
    public void revertsWhenTheMonitorNeverConfirmsOrConsentIsMissing() throws Exception {
        CommunityShortcutActivity shortcut = launch("driver-s2", new Intent(app, CommunityShortcutActivity.class)
                .putExtra("scope", AccountContext.hashAccountId("driver-s2"))).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(29 * 60));
        assertFalse(shortcut.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        assertTrue(shortcut.isFinishing());
        assertFalse(CommunityHelper.isCommunityEnabled(app));

        CommunityMonitorServiceTest.setUp(app, "driver-s3");
        CommunityHelper.getPrefs(app).edit().putBoolean("enabled", false).remove("consentAt").commit();
        shortcut = Robolectric.buildActivity(CommunityShortcutActivity.class, new Intent()
                .putExtra("scope", AccountContext.hashAccountId("driver-s3"))).setup().get();
        assertTrue(shortcut.isFinishing());
        assertFalse(CommunityHelper.isCommunityEnabled(app));
    }
}
