package br.com.obrevex.copilot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;
import android.view.View;

import app.overlay.CopilotCardView;
import app.overlay.CopilotHelper;
import app.overlay.PremiumAccess;
import app.overlay.SirenTiming;

import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class OfferNotificationServiceTest {
    public static final String UBER = "R$ 18,50\n5 min (1,2 km)\n18 min (7,8 km)\nEmbarque: Rua das Flores, 100\nDestino: Av. Paulista, 1000\n★ 4,92\n2 paradas";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Signs in with premium, turns the copilot and its tools on through the page and grants what the system grants. */
    static MainActivity arm(String account) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = AppHarness.open();
        AppHarness.signIn(activity, account);
        PremiumAccess.savePremium(app, true, System.currentTimeMillis() + 86400000L, "test");
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app.getSystemService(NotificationManager.class))
                .setNotificationListenerAccessGranted(new ComponentName(app, OfferNotificationService.class), true);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + OfferAccessibilityService.class.getName());
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        for (String type : new String[] {"copilot_modules_master", "copilot_modules_tools", "copilot_enable"}) {
            JSONObject reply = AppHarness.send(activity, new JSONObject().put("type", type).put("accountId", account).put("enabled", true));
            assertTrue(reply.toString(), reply.getBoolean("ok"));
        }
        synchronized (SirenTiming.class) {
            SirenTiming.accessibilityConnected = true; // what OfferAccessibilityService.onServiceConnected sets
        }
        return activity;
    }

    /** The listener started and connected as the system does, its voice engine initialised. */
    static OfferNotificationService connect() {
        ShadowTextToSpeech.addLanguageAvailability(new Locale("pt", "BR"));
        OfferNotificationService service = Robolectric.buildService(OfferNotificationService.class).create().startCommand(0, 1).get();
        service.onListenerConnected();
        shadowOf(service.previewController.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        AppHarness.idle();
        return service;
    }

    /** The screen side and the listener are no longer connected after a test. */
    @After
    public void disconnect() {
        synchronized (SirenTiming.class) {
            SirenTiming.accessibilityConnected = false;
            SirenTiming.listenerConnected = false;
        }
    }

    public static StatusBarNotification sbn(String pkg, String title, String text, long postTime) {
        Notification n = new Notification.Builder(RuntimeEnvironment.getApplication(), "rides")
                .setContentTitle(title).setContentText(text).build();
        return new StatusBarNotification(pkg, pkg, 7, null, 1000, 0, n, Process.myUserHandle(), null, postTime);
    }

    /** Runs the worker and the main looper until the condition holds (15 s at most). */
    static void until(OfferNotificationService service, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            if (service.workerThread != null) shadowOf(service.workerThread.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            AppHarness.sleep(20);
        }
    }

    static java.util.List<View> views(OfferNotificationService service) {
        return ((ShadowWindowManagerImpl) Shadow.extract(service.windowManager)).getViews();
    }

    @Test
    public void offerStaysWhilePostedAndIsHiddenAfterItsRemoval() throws Exception {
        arm("offers-2");
        OfferNotificationService service = connect();
        StatusBarNotification uber = sbn("com.ubercab.driver", "Nova corrida", UBER, System.currentTimeMillis());
        shadowOf(service).addActiveNotification(uber);
        service.onNotificationPosted(uber);
        until(service, () -> service.overlayView != null);
        CopilotCardView card = service.overlayView;
        long end = SystemClock.elapsedRealtime() + 2500L; // past rescans and the 1.5 s absence grace
        until(service, () -> SystemClock.elapsedRealtime() > end);
        assertEquals(card, service.overlayView);
        assertTrue(views(service).contains(card));
        service.cancelNotification(uber.getKey());
        service.onNotificationRemoved(uber);
        until(service, () -> service.overlayView == null);
        assertFalse(views(service).contains(card));
    }

    @Test
    public void ignoresOldUnknownInDriveAndIncompleteOffers() throws Exception {
        arm("offers-3");
        OfferNotificationService service = connect();
        long now = System.currentTimeMillis();
        service.onNotificationPosted(sbn("com.ubercab.driver", "Nova corrida", UBER, now - 50_000L));
        service.onNotificationPosted(sbn("com.example.chat", "Nova corrida", UBER, now));
        service.onNotificationPosted(sbn("sinet.startup.indriver", "Nova corrida", UBER, now));
        service.onNotificationPosted(sbn("com.ubercab.driver", "Nova corrida", "R$ 18,50\nEmbarque: Rua das Flores, 100", now));
        long end = SystemClock.elapsedRealtime() + 500L;
        until(service, () -> SystemClock.elapsedRealtime() > end);
        assertNull(service.overlayView);
        assertTrue(service.offerTracker.listAllKeys().isEmpty());
        assertEquals(0, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void uberOfferIsShownAnnouncedPostedRecordedAndSent() throws Exception {
        MainActivity activity = arm("offers-1");
        AppHarness.backend().store().startJourney("offers-1");
        OfferNotificationService service = connect();
        service.onNotificationPosted(sbn("com.ubercab.driver", "Nova corrida", UBER, System.currentTimeMillis()));
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        until(service, () -> shadowOf(manager).getNotification(4935) != null
                && AppHarness.backend().store().startJourney("offers-1").optInt("offerCount") == 1);

        CopilotCardView card = service.overlayView;
        assertEquals(1, views(service).stream().filter(v -> v instanceof CopilotCardView).count());
        assertTrue(views(service).contains(card));
        assertEquals("ATENÇÃO", card.statusLabel.getText().toString());
        assertTrue(card.amountView.getText().toString().contains("18,50"));
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        until(service, () -> "Atenção.".equals(shadowOf(service.previewController.tts).getLastSpokenText()));

        Notification last = shadowOf(manager).getNotification(4935);
        assertEquals("obrevex_last_offer_card_v2", last.getChannelId());
        assertEquals("Última corrida · Uber", last.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(last.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("18,50 · 23 min · 9 km"));
        assertEquals("Ver embarque", last.actions[0].title.toString());
        assertEquals("Ver destino", last.actions[1].title.toString());
        assertEquals(OfferMapActivity.class.getName(),
                shadowOf(last.actions[1].actionIntent).getSavedIntent().getComponent().getClassName());

        JSONObject alerts = AppHarness.send(activity, new JSONObject().put("type", "copilot_alerts_list"));
        JSONObject first = alerts.getJSONArray("alerts").getJSONObject(0);
        assertEquals("attention", first.getString("decisionStatus"));
        assertEquals(1850, first.getInt("valueCents"));
    }
}
