// Stand-in for Kotlin's Intrinsics.areEqual (null-safe equals) under the name the code calls; hands on
// to kotlin.jvm.internal.Intrinsics.
package app.util;

import kotlin.jvm.internal.Intrinsics;

public final class PackageChecks {
    private PackageChecks() {
    }

    public static boolean areEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }
}
