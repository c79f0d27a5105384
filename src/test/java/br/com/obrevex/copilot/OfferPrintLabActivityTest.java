package br.com.obrevex.copilot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayInputStream;

import app.overlay.AccountContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    @Test
    public void checksUbersPriceAndRateAgainstThePrint() throws Exception {
        AccountContext.setActiveAccount(RuntimeEnvironment.getApplication(), "lab-2");
        OfferPrintLabActivity lab = Robolectric.buildActivity(OfferPrintLabActivity.class).setup().get();
        byte[] wrongRate = ScreenImages.png(500, "R$ 18,50", "R$ 3,00/km", "5 min (1,2 km)", "18 min (7,8 km)", "Aceitar");
        read(lab, wrongRate);
        assertEquals("O valor não confere com o preço por km vezes a distância.", lab.resultText.getText().toString());
        read(lab, ScreenImages.png(400, "R$ 18,50", "5 min (1,2 km)", "18 min (7,8 km)", "Aceitar", "", "", "", "", "R$ 2,06/km"));
        assertEquals("O valor não confere com o preço por km do print.", lab.resultText.getText().toString());
        lab.platformSpinner.setSelection(1);
        read(lab, wrongRate);
        assertTrue(lab.resultText.getText().toString(), lab.resultText.getText().toString().startsWith("Plataforma: 99\nValor: R$ 18,50"));
    }

    @Test
    public void saysWhyNothingWasRead() throws Exception {
        AccountContext.setActiveAccount(RuntimeEnvironment.getApplication(), "lab-3");
        OfferPrintLabActivity lab = Robolectric.buildActivity(OfferPrintLabActivity.class).setup().get();
        ScreenImages.find(lab.getWindow().getDecorView(), "Analisar").performClick();
        assertEquals("Escolha uma imagem primeiro.", lab.statusText.getText().toString());
        read(lab, ScreenImages.png(600, "Boa tarde!", "Você está online"));
        assertEquals("Nenhuma oferta completa encontrada neste print.", lab.statusText.getText().toString());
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
