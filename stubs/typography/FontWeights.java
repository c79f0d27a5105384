// Stand-in for androidx.core's TypefaceCompat API 28 helper under the name the code calls: a typeface
// of the family at the given weight.
package typography;

import android.graphics.Typeface;

public final class FontWeights {
    private FontWeights() {
    }

    public static Typeface withWeight(Typeface family, int weight) {
        return Typeface.create(family, weight, false);
    }
}
