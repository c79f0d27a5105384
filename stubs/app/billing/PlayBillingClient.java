// Stand-in for Play Billing's BillingClient under the name the code calls (a plain stand-in that
// answers unpaid): runs the product query on its own executor with a timeout, and answers it with
// the requested products at the plain prices kept here.
package app.billing;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class PlayBillingClient {
    /** Product id -> {name, formatted price, price in micros, currency}. */
    public final Map<String, Object[]> catalogue = new LinkedHashMap<>();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "PlayBillingClient");
        t.setDaemon(true);
        return t;
    });

    public PlayBillingClient() {
        catalogue.put("obrevex_premium_monthly", new Object[]{"Premium mensal", "R$ 19,90", 19_900_000L, "BRL"});
        catalogue.put("obrevex_premium_annual", new Object[]{"Premium anual", "R$ 199,90", 199_900_000L, "BRL"});
    }

    /**
     * Runs the call on the executor; if it has not finished within timeoutMillis, cancels it and
     * posts onTimeout to the handler. Returns null when the call could not be started.
     */
    public static Future executeAsync(Callable call, long timeoutMillis, Runnable onTimeout, Handler handler, ExecutorService executor) {
        final Future future;
        try {
            future = executor.submit(call);
        } catch (Exception e) {
            Log.w("PlayBillingClient", "Async task throws exception!", e);
            return null;
        }
        handler.postDelayed(() -> {
            if (!future.isDone() && !future.isCancelled()) {
                future.cancel(true);
                Log.w("PlayBillingClient", "Async task is taking too long, cancel it!");
                if (onTimeout != null) {
                    onTimeout.run();
                }
            }
        }, (long) (timeoutMillis * 0.95));
        return future;
    }

    public Handler getUiHandler() {
        return uiHandler;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    /** The answer when the service cannot be reached. */
    public BillingOutcome unavailableResult() {
        return new BillingOutcome(BillingOutcome.SERVICE_UNAVAILABLE, "Service unavailable on device.");
    }

    public void logResult(int reason, int operation, BillingOutcome outcome) {
        Log.i("PlayBillingClient", "operation " + operation + " reason " + reason + ": " + outcome);
    }

    /** Every product in the catalogue, each as a map. */
    public List queryProductDetails() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<String, Object[]> entry : catalogue.entrySet()) {
            out.add(product(entry.getKey(), entry.getValue()));
        }
        return out;
    }

    private static Map<String, Object> product(String id, Object[] p) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("productId", id);
        m.put("name", p[0]);
        m.put("formattedPrice", p[1]);
        m.put("priceAmountMicros", p[2]);
        m.put("priceCurrencyCode", p[3]);
        return m;
    }
}
