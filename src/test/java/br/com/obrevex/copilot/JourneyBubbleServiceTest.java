package br.com.obrevex.copilot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.TextView;

import api.ApiClient;
import app.overlay.AccountContext;
import app.overlay.PremiumAccess;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class JourneyBubbleServiceTest {
    private static final String START = "br.com.obrevex.copilot.teste.journey.START";
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<JourneyBubbleService> controller;
    private int startId;

    /** The app opened and signed in, premium set by test code, overlays allowed, the master switch on. */
    private MainActivity ready(String account) throws Exception {
        MainActivity activity = AppHarness.open();
        AppHarness.signIn(activity, account);
        PremiumAccess.savePremium(app, true, System.currentTimeMillis() + 86400000L, "test");
        ShadowSettings.setCanDrawOverlays(true);
        JSONObject on = AppHarness.send(activity, new JSONObject().put("type", "copilot_modules_master")
                .put("accountId", account).put("enabled", true));
        assertTrue(on.toString(), on.getBoolean("ok"));
        return activity;
    }

    /** Runs every start of the service the app asked for, as the system would, on one instance. */
    private JourneyBubbleService deliver() {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (!JourneyBubbleService.class.getName().equals(intent.getComponent().getClassName())) continue;
            controller = controller == null ? Robolectric.buildService(JourneyBubbleService.class, intent).create()
                    : controller.withIntent(intent);
            controller.startCommand(0, ++startId);
        }
        AppHarness.idle();
        return controller.get();
    }

    /** The app goes to the background and its bubble is tapped: the panel opens. */
    private JourneyBubbleService openPanel(MainActivity activity) {
        deliver();
        new Instrumentation().callActivityOnPause(activity);
        JourneyBubbleService service = deliver();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            service.bubbleLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
        }
        return service;
    }

    private static void until(String what, BooleanSupplier condition) {
        for (long deadline = System.currentTimeMillis() + 15000L; !condition.getAsBoolean(); AppHarness.sleep(20)) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting for " + what);
            AppHarness.idle();
        }
    }

    /** The text view showing the text (or, for a field, the hint), or null. */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && (text.contentEquals(((TextView) view).getText())
                || view instanceof EditText && text.contentEquals(((EditText) view).getHint()))) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static boolean shows(View root, String text) {
        return find(root, text) != null;
    }

    private static void click(View root, String text) {
        assertNotNull(text, find(root, text));
        find(root, text).performClick();
        AppHarness.idle();
    }

    private static void type(View root, String hint, String text) {
        find(root, hint).setText(text);
    }

    /** The active flag of the last journey state broadcast, or null. */
    private Boolean lastState() {
        Boolean active = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("br.com.obrevex.copilot.teste.journey.STATE_CHANGED".equals(sent.getAction())) active = sent.getBooleanExtra("active", false);
        }
        return active;
    }

    /** Whether the app asked the system to stop the service since the last call. */
    private boolean stopAsked() {
        boolean asked = false;
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            asked |= JourneyBubbleService.class.getName().equals(intent.getComponent().getClassName());
        }
        return asked;
    }

    private boolean broadcast(String action) {
        for (Intent sent : shadowOf(app).getBroadcastIntents()) if (action.equals(sent.getAction())) return true;
        return false;
    }

    @Test
    public void startsAndStopsAJourney() throws Exception {
        MainActivity activity = ready("journey-1");
        deliver();
        JSONObject started = AppHarness.send(activity, new JSONObject().put("type", "journey_start"));
        assertTrue(started.toString(), started.getJSONObject("journey").getBoolean("active"));
        assertTrue(JourneyBubbleService.getStartedAt(app) > 0L);
        assertEquals(Boolean.TRUE, lastState());
        assertEquals(START, shadowOf(app).peekNextStartedService().getAction());
        JourneyBubbleService service = deliver();
        JSONObject stopped = AppHarness.send(activity, new JSONObject().put("type", "journey_stop"));
        assertFalse(stopped.getJSONObject("journey").getBoolean("active"));
        assertEquals(0L, JourneyBubbleService.getStartedAt(app));
        assertEquals(Boolean.FALSE, lastState());
        deliver();
        Notification shown = shadowOf(service.notificationManager).getNotification(4917);
        assertNotEquals("Tempo de trabalho sendo registrado.", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void postsTheOngoingNotification() throws Exception {
        MainActivity activity = ready("journey-2");
        AppHarness.send(activity, new JSONObject().put("type", "journey_start"));
        Notification notification = shadowOf(deliver()).getLastForegroundNotification();
        assertEquals(4917, shadowOf(controller.get()).getLastForegroundNotificationId());
        assertEquals("active_journey", notification.getChannelId());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("Jornada ObreVex ativa", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Tempo de trabalho sendo registrado.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void showsTheBubbleOnlyWhileTheAppIsInTheBackground() throws Exception {
        MainActivity activity = ready("journey-3");
        JourneyBubbleService service = deliver();
        assertNull(service.bubbleLayout);
        new Instrumentation().callActivityOnPause(activity);
        deliver();
        assertEquals("Abrir atalhos ObreVex", service.bubbleLayout.getContentDescription());
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(service.windowManager)).getViews().contains(service.bubbleLayout));
        // A drag moves the bubble and opens nothing.
        int x = service.bubbleParams.x;
        service.bubbleLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 300, 0));
        service.bubbleLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 300, 0));
        service.bubbleLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 300, 0));
        assertEquals(x - 200, service.bubbleParams.x);
        assertNull(service.overlayPanel);
        new Instrumentation().callActivityOnResume(activity);
        deliver();
        assertNull(service.bubbleLayout);
    }

    @Test
    public void opensThePanelFromTheBubble() throws Exception {
        JourneyBubbleService service = openPanel(ready("journey-4"));
        assertNotNull(service.overlayPanel);
        until("the net", () -> shows(service.overlayPanel, "Saldo de hoje: R$ 0,00"));
        for (String button : new String[] {"Iniciar jornada", "Ligar Copiloto", "Câmera", "Lançamentos", "Configurações do Copiloto"}) {
            assertTrue(button, shows(service.overlayPanel, button));
        }
        click(service.overlayPanel, "Iniciar jornada");
        assertTrue(JourneyBubbleService.isJourneyActive(app));
        assertTrue(shows(service.overlayPanel, "Encerrar jornada"));
        // The start it asks for keeps the app in the background: the panel stays.
        deliver();
        assertNotNull(service.overlayPanel);
    }

    @Test
    public void showsTodaysNetFromTheBackend() throws Exception {
        MainActivity activity = ready("journey-5");
        ApiClient client = new ApiClient(app, AccountContext.getActiveAccountHash(app));
        String today = ApiClient.dateKey(System.currentTimeMillis());
        client.call("/api/entries", "POST", new JSONObject().put("type", "income").put("valueCents", 5000).put("dateKey", today));
        client.call("/api/entries", "POST", new JSONObject().put("type", "expense").put("valueCents", 1200).put("dateKey", today));
        client.call("/api/entries", "POST", new JSONObject().put("type", "income").put("valueCents", 900).put("dateKey", "2020-01-01"));
        JourneyBubbleService service = openPanel(activity);
        until("the net", () -> shows(service.overlayPanel, "Saldo de hoje: R$ 38,00"));
        // The day is Brazil's, as the backend keys it: 02:00 UTC is still the day before there.
        assertEquals("2026-01-01", ApiClient.dateKey(java.time.Instant.parse("2026-01-02T02:00:00Z").toEpochMilli()));
    }

    @Test
    public void savesQuickEntries() throws Exception {
        JourneyBubbleService service = openPanel(ready("journey-6"));
        until("the net", () -> shows(service.overlayPanel, "Saldo de hoje: R$ 0,00"));
        click(service.overlayPanel, "Lançamentos");
        click(service.overlayPanel, "Receita");
        type(service.overlayPanel, "Ex.: 25,00", "25,00");
        click(service.overlayPanel, "Salvar");
        until("the saved entry", () -> shows(service.overlayPanel, "Saldo de hoje: R$ 25,00"));
        assertTrue(shows(service.overlayPanel, "Lançamento salvo na sua conta."));
        assertTrue(broadcast("br.com.obrevex.copilot.teste.QUICK_DATA_CHANGED"));
        click(service.overlayPanel, "Lançamentos");
        click(service.overlayPanel, "KM rodados");
        type(service.overlayPanel, "Ex.: 120", "120");
        click(service.overlayPanel, "Salvar");
        until("the saved km", () -> shows(service.overlayPanel, "Lançamento salvo na sua conta."));
        JSONObject state = new ApiClient(app, AccountContext.getActiveAccountHash(app)).call("/api/state", "GET", null);
        assertEquals(120.0, state.getJSONArray("kmEntries").getJSONObject(0).getDouble("km"), 0.0);
    }

    @Test
    public void savesTheCopilotSettingsForm() throws Exception {
        JourneyBubbleService service = openPanel(ready("journey-7"));
        click(service.overlayPanel, "Configurações do Copiloto");
        until("the form", () -> shows(service.overlayPanel, "Salvar configurações"));
        assertEquals("50,00", find(service.overlayPanel, "Ex.: 60,00").getText().toString());
        type(service.overlayPanel, "Ex.: 60,00", "70,00");
        click(service.overlayPanel, "Salvar configurações");
        until("the save", () -> shows(service.overlayPanel, "Configurações salvas na sua conta."));
        assertEquals(7000L, AppHarness.backend().store().config("journey-7").getLong("targetHourCents"));
    }

    @Test
    public void startNeedsAnAccountPremiumAndTheMasterSwitch() throws Exception {
        assertThrows(IllegalStateException.class, () -> JourneyBubbleService.startJourney(app));
        AppHarness.signIn(AppHarness.open(), "journey-8");
        assertThrows(IllegalStateException.class, () -> JourneyBubbleService.startJourney(app));
        PremiumAccess.savePremium(app, true, System.currentTimeMillis() + 86400000L, "test");
        assertThrows(IllegalStateException.class, () -> JourneyBubbleService.startJourney(app));
        assertFalse(JourneyBubbleService.isJourneyActive(app));
        assertEquals(0L, JourneyBubbleService.getStartedAt(app));
        assertFalse(Boolean.TRUE.equals(lastState()));
    }

    @Test
    public void aStartTheSystemRefusesIsRolledBack() throws Exception {
        ready("journey-9");
        Context refusing = new ContextWrapper(app) {
            @Override
            public ComponentName startForegroundService(Intent service) {
                throw new IllegalStateException("background start not allowed");
            }

            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
        assertThrows(IllegalStateException.class, () -> JourneyBubbleService.startJourney(refusing));
        assertFalse(JourneyBubbleService.isJourneyActive(app));
        assertEquals(0L, JourneyBubbleService.getStartedAt(app));
        assertEquals(Boolean.FALSE, lastState());
        // The panel's toggle takes the same way back.
        assertFalse(JourneyBubbleService.setJourneyActive(refusing, true, 0L));
        assertFalse(JourneyBubbleService.isJourneyActive(app));
    }

    @Test
    public void theServiceEndsWithoutPremiumAccountOrMasterSwitch() throws Exception {
        MainActivity activity = ready("journey-10");
        JourneyBubbleService service = openPanel(activity);
        PremiumAccess.savePremium(app, false, 0L, "test");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(service.overlayPanel);
        assertNull(service.bubbleLayout);
        assertTrue(shadowOf(service).isStoppedBySelf());

        controller = null;
        activity = ready("journey-11");
        service = openPanel(activity);
        AppHarness.send(activity, new JSONObject().put("type", "auth_clear"));
        assertNull(service.overlayPanel);
        assertNull(service.bubbleLayout);
        assertTrue(stopAsked());

        activity = ready("journey-13");
        AppHarness.send(activity, new JSONObject().put("type", "journey_start"));
        stopAsked(); // forgets the stops asked so far
        AppHarness.send(activity, new JSONObject().put("type", "copilot_modules_master").put("accountId", "journey-13").put("enabled", false));
        assertFalse(JourneyBubbleService.isJourneyActive(app));
        assertTrue(stopAsked());
    }

    @Test
    public void entriesAndTheSettingsFormShowTheErrorWhenTheBackendIsOutOfReach() throws Exception {
        MainActivity activity = ready("journey-12");
        CookieManager.getInstance().removeAllCookies(null);
        JourneyBubbleService service = openPanel(activity);
        until("the failed load", () -> shows(service.overlayPanel, "Sessão do RideGauge não conectada."));
        assertTrue(shows(service.overlayPanel, "Saldo de hoje: —"));
        click(service.overlayPanel, "Lançamentos");
        click(service.overlayPanel, "Receita");
        type(service.overlayPanel, "Ex.: 25,00", "10");
        click(service.overlayPanel, "Salvar");
        until("the failed save", () -> !service.overlayPanel.loading);
        assertTrue(shows(service.overlayPanel, "Sessão do RideGauge não conectada."));
        assertTrue(shows(service.overlayPanel, "Nova receita"));
        click(service.overlayPanel, "Voltar");
        click(service.overlayPanel, "Voltar");
        click(service.overlayPanel, "Configurações do Copiloto");
        until("the form", () -> shows(service.overlayPanel, "Salvar configurações"));
        assertTrue(shows(service.overlayPanel, "Sessão do RideGauge não conectada."));
    }
}
