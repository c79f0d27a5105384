// Stand-in for Play Billing's BillingClient under the name the code calls (a plain stand-in that answers
// unpaid): connects at once, answers product queries with the prices of PlayBillingClient, holds no
// purchase, and every purchase flow ends cancelled, told to its purchases listener.
package play;

public class StoreClient extends app.billing.PlayBillingClient {
    public boolean ready;
    public final PurchasesUpdatedListener purchasesListener;

    public StoreClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(StateListener listener) {
        ready = true;
        listener.onSetupFinished(new app.connection.ConnectionResult(0, ""));
    }

    public void endConnection() {
        ready = false;
    }

    /** The requested products found in the catalogue, each with one base plan priced as kept here. */
    public void queryProductDetails(query.ProductQuery query, DetailsResponseListener listener) {
        java.util.List<ProductDetails> found = new java.util.ArrayList<>();
        for (Product product : query.products) {
            Object[] p = catalogue.get(product.productId);
            if (p == null) {
                continue;
            }
            boolean annual = product.productId.endsWith("_annual");
            PricingPhase phase = new PricingPhase((String) p[1], (Long) p[2], (String) p[3], annual ? "P1Y" : "P1M");
            Offer offer = new Offer(annual ? "annual" : "monthly", null, product.productId + ":base",
                    new PricingPhases(java.util.Collections.singletonList(phase)));
            found.add(new ProductDetails(product.productId, product.productType, (String) p[0],
                    java.util.Collections.singletonList(offer)));
        }
        listener.onProductDetailsResponse(new app.billing.BillingOutcome(ready ? 0 : app.billing.BillingOutcome.SERVICE_UNAVAILABLE, ""),
                found);
    }

    /** The flow starts, but no purchase is ever made here: its update comes back as cancelled, with no purchase. */
    public app.billing.BillingOutcome launchBillingFlow(ProductDetails details, String offerToken) {
        getUiHandler().post(() -> purchasesListener.handlePurchaseUpdate(
                new app.billing.PurchaseOutcome(app.billing.BillingOutcome.USER_CANCELED, "Purchases are not available."), null));
        return new app.billing.BillingOutcome(app.billing.BillingOutcome.OK, "");
    }
}
