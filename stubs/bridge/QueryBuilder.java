// Stand-in for Play Billing's QueryProductDetailsParams.Builder under the name the code calls.
package bridge;

public class QueryBuilder {
    public final int kind;
    public java.util.List<?> productList;

    public QueryBuilder(int kind, boolean unused) {
        this.kind = kind;
    }
}
