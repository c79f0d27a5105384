package br.com.obrevex.copilot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayInputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfferPrintLabActivityTest {
    private static final String[] OFFER = {"R$ 18,50", "5 min (1,2 km)", "18 min (7,8 km)", "Aceitar"};

    @Test
    public void readsAnOfferFromAChosenScreenshot() throws Exception {
        MainActivity main = AppHarness.open();
        AppHarness.signIn(main, "lab-1");
        assertTrue(AppHarness.send(main, new JSONObject().put("type", "copilot_print_lab")).getBoolean("ok"));
        OfferPrintLabActivity lab = Robolectric.buildActivity(OfferPrintLabActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        read(lab, ScreenImages.png(600, OFFER));
        assertEquals("Oferta reconhecida.", lab.statusText.getText().toString());
        String offer = lab.resultText.getText().toString();
        assertTrue(offer, offer.contains("Valor: R$ 18,50\nDistância total: 9,0 km\nTempo total: 23 min\nEmbarque: 1,2 km / 5 min\nViagem: 7,8 km / 18 min"));
        assertTrue(lab.recognizedText.getText().toString().contains("Aceitar"));
    }

    static void read(OfferPrintLabActivity lab, byte[] png) {
        Uri uri = Uri.parse("content://media/external/images/" + System.nanoTime());
        shadowOf(lab.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png));
        ScreenImages.find(lab.getWindow().getDecorView(), "Escolher imagem").performClick();
        Intent pick = shadowOf(lab).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        shadowOf(lab).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        ScreenImages.find(lab.getWindow().getDecorView(), "Analisar").performClick();
        long deadline = System.currentTimeMillis() + 20000L;
        do {
            AppHarness.sleep(20);
            AppHarness.idle();
        } while (lab.busy && System.currentTimeMillis() < deadline);
    }
}
