// Stand-in for Kotlin's null and equality checks (kotlin.jvm.internal.Intrinsics) under the name the code calls.
package app.util;

import kotlin.jvm.internal.Intrinsics;

public final class Precondition2 {
    private Precondition2() {
    }

    // Throws NullPointerException naming the parameter when value is null.
    public static void checkNotNullParameter(String name, Object value) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    // Null-safe equality.
    public static boolean areEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }
}
