// Stand-in for CameraX's DualOutConfig under the name the code calls: the primary (a) and secondary (b) output.
package L;

public class a_2 {
    public final M.b a;
    public final M.b b;

    public a_2(M.b primary, M.b secondary) {
        this.a = primary;
        this.b = secondary;
    }

    @Override
    public String toString() {
        return "DualOutConfig{primary=" + a + ", secondary=" + b + "}";
    }
}
