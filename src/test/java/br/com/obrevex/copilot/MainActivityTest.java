package br.com.obrevex.copilot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.util.Base64;

import app.overlay.AccountContext;
import app.overlay.PremiumAccess;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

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
    public void sharesATextAndPreviewsTheReport() throws Exception {
        MainActivity activity = AppHarness.open();
        assertTrue(AppHarness.send(activity, new JSONObject().put("type", "share_text").put("text", "Resumo do dia")).getBoolean("ok"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Resumo do dia", share.getStringExtra(Intent.EXTRA_TEXT));

        // A two-page report whose first page takes its 400 x 300 pt MediaBox from the page tree.
        AppHarness.signIn(activity, "driver-6");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 /MediaBox [0 0 400 300] >>",
                "<< /Type /Page /Parent 2 0 R >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 5\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xrefAt = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 5 /Root 1 0 R >>\nstartxref\n").append(xrefAt).append("\n%%EOF\n");
        JSONObject preview = AppHarness.send(activity, new JSONObject().put("type", "pdf_preview").put("accountId", "driver-6")
                .put("base64", Base64.encodeToString(pdf.toString().getBytes(StandardCharsets.ISO_8859_1), Base64.NO_WRAP)));
        assertTrue(preview.toString(), preview.getBoolean("ok"));
        assertEquals(2, preview.getInt("pageCount"));
        byte[] png = Base64.decode(preview.getString("imageBase64"), Base64.DEFAULT);
        assertEquals(750, ByteBuffer.wrap(png).getInt(20)); // the PNG header's height: 1000 px wide at 4:3

        JSONObject refused = AppHarness.send(activity, new JSONObject().put("type", "share_pdf").put("accountId", "driver-6")
                .put("base64", Base64.encodeToString("Resumo do dia, em texto.\n".repeat(5).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)));
        assertFalse(refused.getBoolean("ok"));
        assertEquals("Não foi possível preparar o PDF para compartilhamento.", refused.getString("error"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void answersAMalformedMessage() {
        MainActivity activity = AppHarness.open();
        activity.sessionBridge.postMessage("{not json");
        AppHarness.idle();
        assertEquals("Mensagem inválida.", AppHarness.lastMessage(activity).optString("error"));
    }
}
