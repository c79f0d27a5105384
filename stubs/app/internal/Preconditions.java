// Stand-in for Kotlin's parameter null check (Intrinsics.checkNotNullParameter) under the name the
// code calls, with the name first; hands on to kotlin.jvm.internal.Intrinsics.
package app.internal;

import kotlin.jvm.internal.Intrinsics;

public final class Preconditions {
    private Preconditions() {
    }

    public static void checkNotNull(String name, Object value) {
        Intrinsics.checkNotNullParameter(value, name);
    }
}
