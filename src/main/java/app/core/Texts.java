package app.core;

/**
 * Small string helpers shared by the app's own classes.
 */
public final class Texts {
    private Texts() {
    }

    /**
     * Joins three parts with nothing between them, e.g. ("prefs", "_account_", hash) gives
     * "prefs_account_" + hash.
     */
    public static String join(String first, String second, String third) {
        return first + second + third;
    }
}
