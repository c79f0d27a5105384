// Stand-in for androidx lifecycle's CreationExtras under the name the code calls: a key/value map.
package extras;

public abstract class Extras {
    public final java.util.Map<Object, Object> map = new java.util.LinkedHashMap<>();

    public Object get(Object key) {
        return map.get(key);
    }
}
