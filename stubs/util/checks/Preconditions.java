// Stand-in for Kotlin's null checks (kotlin.jvm.internal.Intrinsics) under the name the code calls.
package util.checks;

import kotlin.jvm.internal.Intrinsics;

public final class Preconditions {
    private Preconditions() {
    }

    // Throws NullPointerException naming the parameter when value is null.
    public static void checkNotNull(String name, Object value) {
        Intrinsics.checkNotNullParameter(value, name);
    }
}
