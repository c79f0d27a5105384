// Stand-in for Kotlin's progression helper (kotlin.internal.ProgressionUtilKt) under the name the code calls.
package base;

import kotlin.internal.ProgressionUtilKt;

public final class PresenceDecision {
    private PresenceDecision() {
    }

    // The last value reached stepping from start towards end by step.
    public static int lastElement(int start, int end, int step) {
        return ProgressionUtilKt.getProgressionLastElement(start, end, step);
    }
}
