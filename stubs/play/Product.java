// Stand-in for Play Billing's QueryProductDetailsParams.Product under the name the code calls.
package play;

public class Product {
    public final String productId;
    public final String productType;

    public Product(params.ProductSpec spec) {
        if (spec.productId == null) {
            throw new IllegalArgumentException("Product id must be provided.");
        }
        if (spec.productType == null) {
            throw new IllegalArgumentException("Product type must be provided.");
        }
        this.productId = spec.productId;
        this.productType = spec.productType;
    }
}
