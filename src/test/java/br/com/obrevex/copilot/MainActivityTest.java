package br.com.obrevex.copilot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import app.overlay.AccountContext;
import app.overlay.PremiumAccess;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void opensThePageWithItsBridge() {
        MainActivity activity = AppHarness.open();
        assertEquals(MainActivity.PAGE_URL, activity.webView.getUrl());
        assertNotNull(shadowOf(activity.webView).getJavascriptInterface(MainActivity.BRIDGE_NAME));
        assertTrue(MainActivity.inForeground);
    }

    @Test
    public void signsInAndOut() throws Exception {
        MainActivity activity = AppHarness.open();
        assertTrue(AppHarness.signIn(activity, "driver-1").getBoolean("ok"));
        assertEquals("driver-1", AccountContext.getActiveAccountId(app));
        boolean announced = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            announced |= "br.com.obrevex.copilot.teste.ACCOUNT_CONTEXT_CHANGED".equals(sent.getAction());
        }
        assertTrue(announced);
        assertTrue(AppHarness.send(activity, new JSONObject().put("type", "auth_clear")).getBoolean("ok"));
        assertEquals("", AccountContext.getActiveAccountId(app));
    }

    @Test
    public void journeyNeedsPremiumSetOnlyByTestCode() throws Exception {
        MainActivity activity = AppHarness.open();
        AppHarness.signIn(activity, "driver-2");
        JSONObject refused = AppHarness.send(activity, new JSONObject().put("type", "journey_start"));
        assertFalse(refused.getBoolean("ok"));
        PremiumAccess.savePremium(app, true, System.currentTimeMillis() + 86400000L, "test");
        ShadowSettings.setCanDrawOverlays(true);
        AppHarness.send(activity, new JSONObject().put("type", "copilot_modules_master").put("accountId", "driver-2").put("enabled", true));
        JSONObject started = AppHarness.send(activity, new JSONObject().put("type", "journey_start"));
        assertTrue(started.toString(), started.getBoolean("ok"));
        assertEquals(JourneyBubbleService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void savesARiskRuleFromThePage() throws Exception {
        MainActivity activity = AppHarness.open();
        AppHarness.signIn(activity, "driver-3");
        JSONObject saved = AppHarness.send(activity, new JSONObject().put("type", "risk_save_rule")
                .put("id", "r1").put("category", "pickup").put("text", "Rua das Flores"));
        assertTrue(saved.toString(), saved.getBoolean("ok"));
        JSONObject state = AppHarness.send(activity, new JSONObject().put("type", "risk_state"));
        assertTrue(state.toString(), state.toString().contains("Rua das Flores"));
    }

    @Test
    public void aSwitchedAccountSeesNoneOfTheLastOnesRules() throws Exception {
        MainActivity activity = AppHarness.open();
        AppHarness.signIn(activity, "driver-4");
        AppHarness.send(activity, new JSONObject().put("type", "risk_save_rule")
                .put("id", "r1").put("category", "pickup").put("text", "Rua das Flores"));
        assertTrue(AppHarness.signIn(activity, "driver-5").getBoolean("ok"));
        assertEquals("driver-5", AccountContext.getActiveAccountId(app));
        assertFalse(AppHarness.send(activity, new JSONObject().put("type", "risk_state")).toString().contains("Rua das Flores"));
        AppHarness.signIn(activity, "driver-4");
        assertTrue(AppHarness.send(activity, new JSONObject().put("type", "risk_state")).toString().contains("Rua das Flores"));
    }

    @Test
    public void sharesATextThroughAChooser() throws Exception {
        MainActivity activity = AppHarness.open();
        assertTrue(AppHarness.send(activity, new JSONObject().put("type", "share_text").put("text", "Resumo do dia")).getBoolean("ok"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Resumo do dia", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void answersAMalformedMessage() {
        MainActivity activity = AppHarness.open();
        activity.sessionBridge.postMessage("{not json");
        AppHarness.idle();
        assertEquals("Mensagem inválida.", AppHarness.lastMessage(activity).optString("error"));
    }
}
