// Stand-in for Play Billing's ProductDetails under the name the code calls.
package play;

public class ProductDetails {
    public final String productId;
    public final String productType;
    public final String name;
    public final java.util.List<Offer> offers;

    public ProductDetails(String productId, String productType, String name, java.util.List<Offer> offers) {
        this.productId = productId;
        this.productType = productType;
        this.name = name;
        this.offers = offers;
    }
}
