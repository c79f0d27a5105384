package br.com.obrevex.copilot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.billing.PurchaseOutcome;
import app.billing.PurchaseRecord;
import app.camera.ComponentHolder;
import app.camera.DispatchAdapter;
import app.camera.TaskHolder;
import app.referral.ConstructorCreator;
import app.tasks2.BackgroundTask;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Subscription prices and purchases through Play Billing, Google sign-in and the install referrer. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void answersThePlanPricesAndTheProducts() throws Exception {
        MainActivity activity = AppHarness.open();
        JSONObject plans = AppHarness.send(activity, new JSONObject().put("type", "billing_plans"));
        assertTrue(plans.toString(), plans.getBoolean("ok"));
        JSONArray list = plans.getJSONArray("plans");
        assertEquals(2, list.length());
        assertEquals("play-monthly", list.getJSONObject(0).getString("planCode"));
        assertEquals("P1Y", list.getJSONObject(1).getString("billingPeriod"));
        JSONObject products = AppHarness.send(activity, new JSONObject().put("type", "billing_products"));
        assertEquals(2, products.getJSONArray("products").length());
    }

    @Test
    public void aPurchaseEndsCancelledThroughItsUpdate() throws Exception {
        MainActivity activity = AppHarness.open();
        JSONObject reply = AppHarness.send(activity, new JSONObject().put("type", "billing_purchase")
                .put("productId", "obrevex_premium_annual").put("basePlanId", "annual").put("planCode", "play-annual"));
        assertTrue(reply.getBoolean("cancelled"));
        assertEquals("Compra cancelada.", reply.getString("message"));
        JSONObject unknownPlan = AppHarness.send(activity, new JSONObject().put("type", "billing_purchase")
                .put("productId", "obrevex_premium_annual").put("basePlanId", "weekly"));
        assertFalse(unknownPlan.getBoolean("ok"));
    }

    @Test
    public void purchaseUpdateRules() throws Exception {
        assertEquals("PURCHASED", update(0, "{\"productIds\":[\"obrevex_premium_monthly\"],\"purchaseToken\":\"t1\",\"purchaseState\":1}")
                .getString("purchaseState"));
        assertEquals("O pagamento está pendente. O Premium será liberado quando a Google Play confirmar.",
                update(0, "{\"productId\":\"obrevex_premium_monthly\",\"purchaseState\":4}").getString("error"));
        assertTrue(update(0, "{\"productId\":\"other\"}").getString("error").contains("não corresponde"));
        assertEquals("Não foi possível confirmar a compra na Google Play. Tente novamente.", update(6, null).getString("error"));
    }

    private static JSONObject update(int code, String purchase) throws Exception {
        AtomicReference<String> answer = new AtomicReference<>();
        ComponentHolder holder = new ComponentHolder("p1", null, null, (app.bridge.ResultCallback) answer::set);
        new DispatchAdapter(9, holder).handlePurchaseUpdate(new PurchaseOutcome(code, ""),
                purchase == null ? null : Collections.singletonList(new PurchaseRecord(purchase)));
        return new JSONObject(answer.get());
    }

    @Test
    public void googleSignInFindsNoAccount() throws Exception {
        JSONObject reply = AppHarness.send(AppHarness.open(), new JSONObject().put("type", "google_sign_in"));
        assertFalse(reply.getBoolean("ok"));
        assertEquals("Não foi possível entrar com o Google.", reply.getString("error"));
    }

    @Test
    public void anInstallFromOutsideTheStoreHasNoReferral() throws Exception {
        JSONObject reply = AppHarness.send(AppHarness.open(), new JSONObject().put("type", "install_referrer"));
        assertFalse(reply.getBoolean("ok"));
        assertEquals("", reply.getString("referral_code"));
    }

    @Test
    public void keepsOnlyAWholeSignedReferral() throws Exception {
        String nonce = "0123456789abcdef0123456789abcdef";
        String signature = nonce + nonce;
        JSONObject kept = referral("ref=MOTORISTA7&utm_term=" + nonce + "&sig=" + signature + "&utm_content=1700000000");
        assertTrue(kept.getBoolean("ok"));
        assertEquals(1700000000000L, kept.getLong("install_started_at"));
        SharedPreferences preferences = app.getSharedPreferences("install_referrer", Context.MODE_PRIVATE);
        assertEquals("MOTORISTA7", preferences.getString("referral_code", ""));
        preferences.edit().clear().commit();
        JSONObject blanked = referral("utm_campaign=MOTORISTA7&utm_term=" + nonce + "&sig=short&utm_content=1700000000");
        assertEquals("", blanked.getString("referral_code"));
        assertEquals(1700000000000L, blanked.getLong("install_started_at"));
        assertFalse(preferences.contains("referral_code"));
    }

    private JSONObject referral(String raw) throws Exception {
        Bundle details = new Bundle();
        details.putString("install_referrer", raw);
        details.putLong("install_begin_timestamp_seconds", 1700000000L);
        J.a_2 client = new J.a_2() {
            @Override
            public ConstructorCreator getResponse() {
                return new ConstructorCreator(details);
            }
        };
        TaskHolder store = new TaskHolder(null, null, null);
        store.preferences = app.getSharedPreferences("install_referrer", Context.MODE_PRIVATE);
        AtomicReference<String> answer = new AtomicReference<>();
        ComponentHolder request = new ComponentHolder(client, null, "q1", store, true);
        new BackgroundTask(request, client, (app.bridge.ResultCallback) answer::set, "q1", 15).run();
        return new JSONObject(answer.get());
    }
}
