// Stand-in for Play Billing's ProductDetails.PricingPhases under the name the code calls.
package play;

public class PricingPhases {
    public final java.util.List<PricingPhase> items;

    public PricingPhases(java.util.List<PricingPhase> items) {
        this.items = items;
    }
}
