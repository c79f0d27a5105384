// Stand-in for Play Billing's QueryProductDetailsParams.Product.Builder under the name the code calls.
package params;

public class ProductSpec {
    public String productId;
    public String productType;
}
