// Stand-in for Kotlin's string helpers (kotlin.text.StringsKt) under the name the code calls; hands on to them.
package strings;

import kotlin.text.StringsKt;

public final class StringUtils {
    private StringUtils() {
    }

    // Kotlin's indexOf with defaults: bit 2 of mask leaves startIndex at 0, bit 4 leaves ignoreCase false.
    public static int indexOf(CharSequence text, char c, int startIndex, boolean ignoreCase, int mask) {
        if ((mask & 2) != 0) {
            startIndex = 0;
        }
        if ((mask & 4) != 0) {
            ignoreCase = false;
        }
        return StringsKt.indexOf(text, c, startIndex, ignoreCase);
    }

    // Removes leading and trailing whitespace.
    public static CharSequence trim(CharSequence text) {
        return StringsKt.trim(text);
    }
}
