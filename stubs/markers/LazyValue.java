// Stand-in for kotlin's Lazy / a memoized supplier under the name the code calls: computes once.
package markers;

public class LazyValue {
    private final java.util.function.Supplier<Object> supplier;
    private Object value;
    private boolean done;

    public LazyValue(java.util.function.Supplier<Object> supplier) {
        this.supplier = supplier;
    }

    public synchronized Object current() {
        if (!done) {
            value = supplier.get();
            done = true;
        }
        return value;
    }
}
