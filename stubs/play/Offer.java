// Stand-in for Play Billing's ProductDetails.SubscriptionOfferDetails under the name the code calls.
package play;

public class Offer {
    public final String basePlanId;
    public final String offerId;
    public final String offerToken;
    public final PricingPhases pricingPhases;

    public Offer(String basePlanId, String offerId, String offerToken, PricingPhases pricingPhases) {
        this.basePlanId = basePlanId;
        this.offerId = offerId;
        this.offerToken = offerToken;
        this.pricingPhases = pricingPhases;
    }
}
