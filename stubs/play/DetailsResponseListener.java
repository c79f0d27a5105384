// Stand-in for Play Billing's ProductDetailsResponseListener under the name the code calls.
package play;

public interface DetailsResponseListener {
    void onProductDetailsResponse(app.billing.BillingOutcome outcome, java.util.List<ProductDetails> details);
}
