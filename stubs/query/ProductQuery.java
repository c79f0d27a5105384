// Stand-in for Play Billing's QueryProductDetailsParams under the name the code calls.
package query;

public class ProductQuery {
    public final java.util.List<play.Product> products = new java.util.ArrayList<>();

    public ProductQuery(bridge.QueryBuilder builder) {
        for (Object item : builder.productList) {
            products.add((play.Product) item);
        }
    }
}
