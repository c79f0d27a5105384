// Not Play Billing: the app's own outlined string helpers (callers name this class): j/k/l/m name
// the presence tracker's int enums, o maps a reason name to its code.
package com.google.android.gms.internal.play_billing;

public final class L0_2 {
    private static final String[] STATES = {
        "IDLE", "CANDIDATE", "COMPLETE", "VISIBLE", "ABSENCE_PENDING", "SUSPENDED_UNVERIFIED", "FINISHED"
    };

    private L0_2() {
    }

    /**
     * Name of a presence outcome code. The outcome names are not in the tree (the tracker that
     * makes them is missing), so each code is named OUTCOME_<code>.
     */
    public static String j(int outcome) {
        return "OUTCOME_" + outcome;
    }

    /** Name of an absence reason code; named ABSENCE_<code> for the same reason as j. */
    public static String k(int absenceReason) {
        return "ABSENCE_" + absenceReason;
    }

    /** Name of a negative-evidence reason code; named REASON_<code>, read back by o. */
    public static String l(int reasonId) {
        return "REASON_" + reasonId;
    }

    /** Name of a presence state, 1 to 7, as OfferNotificationService spells them; others throw. */
    public static String m(int state) {
        if (state < 1 || state > STATES.length) {
            throw new NullPointerException();
        }
        return STATES[state - 1];
    }

    /** The code of a negative-reason name made by l; an unknown name throws IllegalArgumentException. */
    public static int o(String name) {
        if (name != null && name.startsWith("REASON_")) {
            try {
                int code = Integer.parseInt(name.substring("REASON_".length()));
                if (code > 0) {
                    return code;
                }
            } catch (NumberFormatException ignored) {
            }
        }
        throw new IllegalArgumentException("No enum constant " + name);
    }
}
