// Stand-in for Kotlin's Pair under the name the code calls (first as P, second as Q); an OkHttp header is one.
package P2;

public final class b {
    public final Object P;
    public final Object Q;

    public b(Object first, Object second) {
        this.P = first;
        this.Q = second;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof b)) {
            return false;
        }
        b pair = (b) other;
        return java.util.Objects.equals(P, pair.P) && java.util.Objects.equals(Q, pair.Q);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(P, Q);
    }

    @Override
    public String toString() {
        return "(" + P + ", " + Q + ")";
    }
}
