/*
 * Caches the Premium entitlement per account in SharedPreferences and matches package and class
 * names against an allowlist. Saving and checking both use a preferences file whose name is scoped
 * by the active account hash. With no active account, saving does nothing and the check reports no
 * access. matchesPackage relies on qualify and normalize to compare names that are trimmed,
 * lower-cased and fully qualified.
 */
package app.overlay;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * Cache local do acesso Premium por conta.
 */
public abstract class PremiumAccess {
    public static synchronized void savePremium(Context context, boolean active, long validUntil, String plan) {
        if (!AccountContext.hasActiveAccount(context)) return;

        // A negative validUntil is stored as 0 and a null plan as an empty string; commit() writes
        // synchronously before returning.
        context.getApplicationContext()
                .getSharedPreferences(AccountContext.scopedKey("obrevex_premium_access", AccountContext.getActiveAccountHash(context)), Context.MODE_PRIVATE)
                .edit()
                .putBoolean("active", active)
                .putLong("valid_until_ms", Math.max(0L, validUntil))
                .putString("plan", plan == null ? "" : plan.trim())
                .commit();
    }

    public static boolean hasAccess(Context context) {
        return isPremium(context);
    }

    public static boolean isPremium(Context context) {
        if (!AccountContext.hasActiveAccount(context)) {
            return false;
        }
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(AccountContext.scopedKey("obrevex_premium_access", AccountContext.getActiveAccountHash(context)), Context.MODE_PRIVATE);
        // Access needs both the active flag and an expiry later than the current wall-clock time,
        // so a stored 0 always reads as expired.
        return preferences.getBoolean("active", false)
                && preferences.getLong("valid_until_ms", 0L) > System.currentTimeMillis();
    }

    public static boolean matchesPackage(String allowlist, String packageName, String className) {
        if (allowlist == null || allowlist.trim().isEmpty()) return false;
        String targetPackage = normalize(packageName);
        String targetClass = normalize(qualify(packageName, className));

        // Entries are colon-separated "package/class" pairs; an entry with no slash, a leading
        // slash or a trailing slash is skipped.
        for (String entry : allowlist.split(":")) {
            int separator = entry.indexOf('/');
            if (separator <= 0 || separator >= entry.length() - 1) continue;
            String entryPackage = entry.substring(0, separator).trim();
            String entryClass = entry.substring(separator + 1).trim();
            // Both sides are qualified and then normalized. With package "com.app" and class
            // ".Main", the entries "com.app/.Main", "com.app/Main" and "COM.APP/com.app.Main" all
            // match.
            if (targetPackage.equals(normalize(entryPackage))
                    && targetClass.equals(normalize(qualify(entryPackage, entryClass)))) {
                return true;
            }
        }
        return false;
    }

    public static String qualify(String owner, String value) {
        if (value == null) return "";
        String clean = value.trim();
        // A leading dot is appended to the owner. A name without any dot gets "owner." in front,
        // and a name that already contains a dot, or has no owner, is returned as is.
        if (clean.startsWith(".")) return (owner == null ? "" : owner) + clean;
        return clean.indexOf('.') >= 0 || owner == null || owner.isEmpty()
                ? clean : owner + "." + clean;
    }

    public static String normalize(String value) {
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }
}
