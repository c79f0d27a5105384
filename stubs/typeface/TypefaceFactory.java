// Stand-in for androidx's TypefaceCompat under the name the code calls: `impl` is the helper that
// builds typefaces from font files.
package typeface;

import support.TypefaceImpl;

public final class TypefaceFactory {
    public static TypefaceImpl impl = new TypefaceImpl();

    private TypefaceFactory() {
    }
}
