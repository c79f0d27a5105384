package br.com.obrevex.copilot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OfferMapActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void disconnect() {
        new OfferNotificationServiceTest().disconnect();
    }

    private OfferMapActivity open(Intent intent) {
        return Robolectric.buildActivity(OfferMapActivity.class, intent).create().get();
    }

    @Test
    public void opensTheLastOffersAddressesInMapsOnlyForThatOffer() throws Exception {
        MainActivity main = OfferNotificationServiceTest.arm("map-1");
        OfferNotificationService service = OfferNotificationServiceTest.connect();
        service.onNotificationPosted(OfferNotificationServiceTest.sbn("com.ubercab.driver", "Nova corrida",
                OfferNotificationServiceTest.UBER, System.currentTimeMillis()));
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        OfferNotificationServiceTest.until(service, () -> shadowOf(manager).getNotification(4935) != null);
        Notification last = shadowOf(manager).getNotification(4935);
        Intent pickup = shadowOf(last.actions[0].actionIntent).getSavedIntent();
        Intent destination = shadowOf(last.actions[1].actionIntent).getSavedIntent();

        OfferMapActivity activity = open(destination);
        Intent maps = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("com.google.android.apps.maps", maps.getPackage());
        assertEquals("https://www.google.com/maps/search/?api=1&query=Av.%20Paulista%2C%201000", maps.getDataString());
        assertTrue(activity.isFinishing());
        assertEquals("Rua das Flores, 100", shadowOf(open(pickup)).getNextStartedActivity().getData().getQueryParameter("query"));

        // Another offer's key, then the copilot turned off: nothing opens.
        assertNull(shadowOf(open(new Intent(pickup).putExtra("offer_key", "other"))).getNextStartedActivity());
        assertEquals("Esse endereço não está mais disponível. Consulte a última corrida.", ShadowToast.getTextOfLatestToast());
        AppHarness.send(main, new JSONObject().put("type", "copilot_disable"));
        assertNull(shadowOf(open(pickup)).getNextStartedActivity());
    }
}
