package br.com.obrevex.copilot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.graphics.Rect;
import android.hardware.HardwareBuffer;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import app.overlay.AccountContext;
import app.overlay.CopilotCardView;
import app.overlay.CopilotGeo;
import app.overlay.CopilotHelper;
import app.overlay.DriverWindows;
import app.overlay.PremiumAccess;
import app.overlay.SirenTiming;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OfferAccessibilityServiceTest.Screen.class)
public class OfferAccessibilityServiceTest {
    static final String UBER = "com.ubercab.driver";
    static final String ACTION = "br.com.obrevex.copilot.teste.";
    private final Application app = RuntimeEnvironment.getApplication();
    private OfferAccessibilityService service;

    /** The screen the screenshots show: Robolectric's takeScreenshot hands over a buffer, which wraps into this bitmap. */
    @Implements(Bitmap.class)
    public static class Screen extends ShadowLegacyBitmap {
        static volatile Bitmap shown;

        @Implementation
        protected static Bitmap wrapHardwareBuffer(HardwareBuffer buffer, ColorSpace colorSpace) {
            return shown.copy(Bitmap.Config.ARGB_8888, false);
        }
    }

    @Before
    public void connect() throws Exception {
        AccountContext.setActiveAccount(app, "screen-1");
        PremiumAccess.savePremium(app, true, System.currentTimeMillis() + 86400000L, "test");
        ShadowSettings.setCanDrawOverlays(true);
        CopilotGeo.setMasterEnabled(app, true);
        CopilotHelper.setCopilotEnabled(app, true);
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationListenerAccessGranted(new ComponentName(app, OfferNotificationService.class), true);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, new ComponentName(app, OfferAccessibilityService.class).flattenToString());
        SirenTiming.listenerConnected = true;
        service = Robolectric.buildService(OfferAccessibilityService.class).create().get();
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        root.setPackageName(UBER);
        shadowOf(service).setRootInActiveWindow(root);
        service.onServiceConnected();
    }

    @Test
    public void sendsTheOfferOnTheRideAppsScreen() throws Exception {
        assertNotNull(sent("ACCESSIBILITY_READY"));
        show(ScreenImages.png(600, "R$ 18,50", "5 min (1,2 km)", "18 min (7,8 km)", "Aceitar"));
        windowEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        Intent offer = await("ACCESSIBILITY_OFFER");
        assertEquals(UBER, offer.getStringExtra("source_package"));
        assertEquals(1850, offer.getIntExtra("value_cents", 0));
        assertEquals(9.0, offer.getDoubleExtra("distance_km", 0), 0.01);
        assertEquals(23, offer.getIntExtra("duration_minutes", 0));
        assertEquals(1.2, offer.getDoubleExtra("pickup_distance_km", 0), 0.01);
        assertEquals(5, offer.getIntExtra("pickup_duration_minutes", 0));
        assertEquals(7.8, offer.getDoubleExtra("trip_distance_km", 0), 0.01);
        assertEquals(18, offer.getIntExtra("trip_duration_minutes", 0));
        assertEquals("one frame with the price and the accept button is enough", 1, offer.getLongExtra("capture_sequence", 0));
    }

    @Test
    public void theListenerShowsTheScreensOfferAndItsScreenshotIsSaved() throws Exception {
        MainActivity activity = OfferNotificationServiceTest.arm("screen-1");
        JSONObject tools = AppHarness.send(activity, new JSONObject().put("type", "copilot_modules_tool_preferences").put("accountId", "screen-1")
                .put("saveOfferScreenshots", true).put("centerNotifications", true));
        assertTrue(tools.toString(), tools.getBoolean("ok"));
        OfferNotificationService listener = OfferNotificationServiceTest.connect();
        show(ScreenImages.png(600, "R$ 18,50", "5 min (1,2 km)", "18 min (7,8 km)", "Aceitar"));
        windowEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        await(() -> shadowOf(manager).getNotification(4935) != null);
        CopilotCardView card = listener.overlayView;
        assertTrue(card.amountView.getText().toString().contains("18,50"));
        Notification last = shadowOf(manager).getNotification(4935);
        assertEquals("Última corrida · Uber", last.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        await(() -> history(activity).length() > 0);
        JSONObject saved = history(activity).getJSONObject(0);
        assertEquals(1850, saved.getInt("valueCents"));
        assertEquals("Uber", saved.getString("platform"));
        assertTrue(saved.getString("imageData").startsWith("data:image/jpeg;base64,"));
        long end = SystemClock.elapsedRealtime() + 8000L; // past the listener's rescans and its 1.5 s absence grace
        await(() -> SystemClock.elapsedRealtime() > end);
        assertEquals("the card stays while the offer is on screen", card, listener.overlayView);
        assertEquals(1, count("ACCESSIBILITY_OFFER"));
        click("Aceitar");
        await(() -> listener.overlayView == null);
        await(() -> "accepted".equals(history(activity).optJSONObject(0).optString("outcome")));
    }

    @Test
    public void theSameOfferBackWithinItsGraceKeepsItsCard() throws Exception {
        OfferNotificationServiceTest.arm("screen-1");
        OfferNotificationService listener = OfferNotificationServiceTest.connect();
        byte[] offer = ScreenImages.png(600, "R$ 18,50", "5 min (1,2 km)", "18 min (7,8 km)", "Aceitar");
        show(offer);
        windowEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        await(() -> service.listenerFingerprints.containsKey(UBER) && listener.overlayView != null);
        CopilotCardView card = listener.overlayView;
        show(ScreenImages.png(600));
        windowEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        await("ACCESSIBILITY_NEGATIVE_EVIDENCE");
        show(offer);
        windowEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        await(() -> sent("ACCESSIBILITY_OFFER_EVIDENCE") != null);
        long end = SystemClock.elapsedRealtime() + 5000L; // past the 1.5 s absence grace
        await(() -> SystemClock.elapsedRealtime() > end);
        assertEquals(card, listener.overlayView);
        assertEquals("no second session", 1, count("ACCESSIBILITY_OFFER"));
    }

    JSONArray history(MainActivity activity) {
        try {
            return AppHarness.send(activity, new JSONObject().put("type", "copilot_offer_history_list")).getJSONArray("offers");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void confirmsAFrameWithoutTheAcceptButtonByASecondOne() throws Exception {
        show(ScreenImages.png(600, "R$ 18,50", "R$ 2,06/km", "5 min (1,2 km)", "18 min (7,8 km)"));
        long first = SystemClock.elapsedRealtime();
        windowEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        Intent offer = await("ACCESSIBILITY_OFFER");
        assertEquals(1850, offer.getIntExtra("value_cents", 0));
        assertEquals(2, offer.getLongExtra("capture_sequence", 0));
        assertEquals("the second frame is taken as soon as Android allows", first + OfferAccessibilityService.SCREENSHOT_INTERVAL_MS, offer.getLongExtra("capture_started_at", 0));
    }

    @Test
    public void reportsTheOfferGoneAfterTwoEmptyFrames() throws Exception {
        show(ScreenImages.png(600, "R$ 18,50", "5 min (1,2 km)", "18 min (7,8 km)", "Aceitar"));
        windowEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        assertNull("a new offer has no listener token yet", await("ACCESSIBILITY_OFFER").getStringExtra("offer_token"));
        confirmIdentity("session-1");
        show(ScreenImages.png(600));
        windowEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        Intent gone = await("ACCESSIBILITY_NEGATIVE_EVIDENCE");
        assertEquals("ocr_absence", gone.getStringExtra("negative_reason"));
        assertEquals("session-1", gone.getStringExtra("offer_token"));
        assertEquals(2, gone.getIntExtra("ocr_empty_frames", 0));
    }

    @Test
    public void sendsEvidenceForAnOfferAlreadySentAndSendsItAgainOnceFinished() throws Exception {
        show(ScreenImages.png(600, "R$ 18,50", "5 min (1,2 km)", "18 min (7,8 km)", "Aceitar"));
        windowEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        await("ACCESSIBILITY_OFFER");
        confirmIdentity("session-1");
        app.sendBroadcast(new Intent(ACTION + "VISUAL_RESCAN").setPackage(app.getPackageName()).putExtra("rescan_package", UBER));
        Intent evidence = await("ACCESSIBILITY_OFFER_EVIDENCE");
        assertEquals("complete_current", evidence.getStringExtra("evidence_type"));
        assertEquals(UBER + "/session-1", evidence.getStringExtra("offer_token"));
        assertEquals(1, count("ACCESSIBILITY_OFFER"));
        app.sendBroadcast(new Intent(ACTION + "OFFER_FINISHED_CONFIRMED").setPackage(app.getPackageName()).putExtra("rescan_package", UBER));
        await(() -> count("ACCESSIBILITY_OFFER") == 2);
    }

    @Test
    public void sendsNoUberOfferWhosePriceDisagreesWithItsRate() throws Exception {
        show(ScreenImages.png(600, "R$ 18,50", "R$ 3,00/km", "5 min (1,2 km)", "18 min (7,8 km)", "Aceitar"));
        windowEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        await(() -> service.requestIds.get() >= 3);
        assertNull(sent("ACCESSIBILITY_OFFER"));
    }

    @Test
    public void readsNoOtherAppNorWithoutPremium() throws Exception {
        show(ScreenImages.png(600, "R$ 18,50", "5 min (1,2 km)", "18 min (7,8 km)", "Aceitar"));
        AccessibilityEvent other = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        other.setPackageName("com.whatsapp");
        service.onAccessibilityEvent(other);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, service.requestIds.get());
        PremiumAccess.savePremium(app, false, 0L, "test");
        windowEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, service.requestIds.get());
        assertNull(sent("ACCESSIBILITY_OFFER"));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void registersOnlyTheRideAppsWindowsOnATablet() {
        shadowOf(service).setWindows(Arrays.asList(window(UBER, 7, new Rect(0, 0, 640, 800)), window("com.whatsapp", 8, new Rect(640, 0, 1280, 800))));
        service.refreshWindows();
        assertEquals(7, DriverWindows.getWindowForPackage(UBER).index);
        assertEquals(new Rect(0, 0, 640, 800), DriverWindows.getWindowForPackage(UBER).rectFull);
        assertTrue(service.isPackageActive(UBER));
        assertFalse(service.isPackageActive("com.whatsapp"));
        DriverWindows.windows.clear();
    }

    static AccessibilityWindowInfo window(String packageName, int id, Rect bounds) {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        root.setPackageName(packageName);
        AccessibilityWindowInfo window = AccessibilityWindowInfo.obtain();
        shadowOf(window).setRoot(root);
        shadowOf(window).setId(id);
        shadowOf(window).setBoundsInScreen(bounds);
        return window;
    }

    /** What the listener announces once it tracks the screen's offer under its session token. */
    void confirmIdentity(String token) {
        app.sendBroadcast(new Intent(ACTION + "OFFER_IDENTITY_CONFIRMED").setPackage(app.getPackageName())
                .putExtra("rescan_package", UBER).putExtra("offer_token", token));
    }

    /** The driver taps a button of the ride app. */
    void click(String label) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_CLICKED);
        event.setPackageName(UBER);
        event.getText().add(label);
        service.onAccessibilityEvent(event);
    }

    void show(byte[] png) {
        Screen.shown = BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    void windowEvent(int type) {
        AccessibilityEvent event = AccessibilityEvent.obtain(type);
        event.setPackageName(UBER);
        service.onAccessibilityEvent(event);
    }

    int count(String action) {
        int n = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ((ACTION + action).equals(sent.getAction())) n++;
        }
        return n;
    }

    Intent sent(String action) {
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        for (int i = all.size() - 1; i >= 0; i--) {
            if ((ACTION + action).equals(all.get(i).getAction())) return all.get(i);
        }
        return null;
    }

    /** Runs the pipeline as the device would until the broadcast is sent: between captures, the clock moves on to the next one. */
    Intent await(String action) {
        await(() -> sent(action) != null);
        return sent(action);
    }

    void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 30000L;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            boolean inFlight;
            synchronized (service.captureState) {
                inFlight = service.captureState.requests.size() > service.pendingDispatches.size();
            }
            if (inFlight) AppHarness.sleep(20);
            else shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        throw new AssertionError("not reached");
    }
}
