package app.tasks;

import android.database.Cursor;

import app.billing.BillingOutcome;
import app.bridge.ResultCallback;
import app.camera.ComponentHolder;
import app.functions.Function;
import app.metrics.ClientMetrics;
import app.metrics.LogEventDropped;
import app.metrics.LogSourceMetrics;
import app.overlay.OfferCallback;
import camera.video.VideoSurfaceHolder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import play.Offer;
import play.ProductDetails;
import play.StoreClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One class for several queued steps; what first, second and third hold depends on the kind.
 * Kind 7: the purchase step of the subscription page once the plan's details arrive (first the
 * billing holder, second the base plan id, third the plan code). Kind 8: the annual price arrives
 * after the monthly one, and the page gets both (first the JSONArray of prices, second the request
 * id, third the page's callback). Kind 10: the send of one transport event (first the scheduler,
 * second the event, third its transport context). Kind 13: reads the dropped-event rows into client
 * metrics (first the store, second the map by log source, third the holder of window, global
 * metrics and namespace).
 */
public final class EventSendTask implements Runnable, Function, OfferCallback {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public EventSendTask(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public void accept(VideoSurfaceHolder result) {
        if (kind == 8) {
            JSONArray prices = (JSONArray) first;
            ComponentHolder.putPriceInfo(prices, result, "play-annual", "annual");
            ResultCallback callback = (ResultCallback) third;
            if (callback == null) {
                return;
            }
            JSONObject json = new JSONObject();
            try {
                json.put("requestId", (String) second);
                json.put("ok", prices.length() > 0);
                json.put("plans", prices);
                if (prices.length() == 0) {
                    json.put("error", "Não foi possível consultar os planos na Google Play.");
                }
            } catch (JSONException ignored) {
            }
            callback.onResult(json.toString());
            return;
        }
        if (kind != 7) {
            return;
        }
        ComponentHolder holder = (ComponentHolder) first;
        ProductDetails details = result.flag ? (ProductDetails) result.owner : null;
        Offer chosen = null;
        if (details != null && details.offers != null) {
            for (Offer offer : details.offers) {
                if (offer.basePlanId.equals(second) && (offer.offerId == null || offer.offerId.isEmpty())) {
                    chosen = offer;
                    break;
                }
            }
        }
        if (chosen == null) {
            holder.sendResult("Não foi possível consultar os planos na Google Play.", false);
            return;
        }
        BillingOutcome outcome = ((StoreClient) holder.secondary).launchBillingFlow(details, chosen.offerToken);
        // A started flow answers later through the purchase update; one that ends here answers now.
        if (outcome.code == BillingOutcome.USER_CANCELED) {
            holder.sendResult("Compra cancelada.", true);
        } else if (outcome.code != BillingOutcome.OK) {
            holder.sendResult("Não foi possível iniciar a compra na Google Play. Tente novamente.", false);
        }
    }

    @Override
    public void run() {
        // Kind 10 would persist the event and schedule its upload; the scheduler stand-in
        // (events.scheduling.EventScheduler) keeps no event store or work scheduler to hand it to.
    }

    @Override
    public Object map(Object input) {
        if (kind != 13) {
            return null;
        }
        Cursor cursor = (Cursor) input;
        Map<String, List<LogEventDropped>> bySource = (Map<String, List<LogEventDropped>>) second;
        while (cursor.moveToNext()) {
            String logSource = cursor.getString(0);
            int reason = cursor.getInt(1);
            long count = cursor.getLong(2);
            List<LogEventDropped> dropped = bySource.get(logSource);
            if (dropped == null) {
                dropped = new ArrayList<>();
                bySource.put(logSource, dropped);
            }
            dropped.add(new LogEventDropped(count, reason));
        }
        List<Object> sources = new ArrayList<>();
        for (Map.Entry<String, List<LogEventDropped>> entry : bySource.entrySet()) {
            sources.add(new LogSourceMetrics(entry.getKey(), entry.getValue()));
        }
        ComponentHolder holder = (ComponentHolder) third;
        return new ClientMetrics(holder.primary, sources, holder.tertiary, (String) holder.quaternary);
    }
}
