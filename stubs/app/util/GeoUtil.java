// Stand-in for Kotlin's Unit under the name the code calls: the one value a function returns when
// it has nothing to return.
package app.util;

public final class GeoUtil {
    public static final GeoUtil INSTANCE = new GeoUtil();

    private GeoUtil() {
    }

    @Override
    public String toString() {
        return "kotlin.Unit";
    }
}
