// Stand-in for Play Billing's ProductDetails.PricingPhase under the name the code calls.
package play;

public class PricingPhase {
    public final String formattedPrice;
    public final long priceAmountMicros;
    public final String currencyCode;
    public final String billingPeriod;

    public PricingPhase(String formattedPrice, long priceAmountMicros, String currencyCode, String billingPeriod) {
        this.formattedPrice = formattedPrice;
        this.priceAmountMicros = priceAmountMicros;
        this.currencyCode = currencyCode;
        this.billingPeriod = billingPeriod;
    }
}
