// Stand-in for androidx.core's TypefaceCompat API 28 helper under the shortened name the code calls:
// a typeface of the family at the given weight.
package E1;

import android.graphics.Typeface;

public final class g_2 {
    private g_2() {
    }

    public static Typeface f(Typeface family, int weight) {
        return Typeface.create(family, weight, false);
    }
}
