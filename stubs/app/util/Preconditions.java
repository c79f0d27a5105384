// Stand-in for Kotlin's expression null check (Intrinsics.checkNotNullExpressionValue) under the
// name the code calls, with the expression first; hands on to kotlin.jvm.internal.Intrinsics.
package app.util;

import kotlin.jvm.internal.Intrinsics;

public final class Preconditions {
    private Preconditions() {
    }

    public static void checkNotNull(String expression, Object value) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }
}
