/*
 * Keeps a per-account, opt-in diagnostics log in memory. logEvent and logEvaluation format an
 * event, append it to a bounded deque and prune stale entries. Both return early unless isEnabled
 * finds the active account's preference switched on. disable turns that preference off and wipes
 * the shared static state; logEvent and disable change that state inside synchronized (lock).
 */
package app.overlay;

import android.content.Context;

import java.util.ArrayDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class DiagnosticsLog {
    /**
     * Zero means no activity is recorded; pruneOld resets the session only when this value is
     * positive and more than 30 seconds old.
     */
    public static long lastActivityMillis;
    public static long sessionCounter;
    public static long eventCounter;
    public static final ExecutorService writer = Executors.newSingleThreadExecutor();
    public static final Object lock = new Object();
    public static final ArrayDeque evaluationEntries = new ArrayDeque();
    public static final ArrayDeque eventEntries = new ArrayDeque();
    public static String lastSummary = "";
    public static String lastStatus = "";

    /**
     * Callers hold lock, as logEvent and disable do. At most 2048 events are kept, with the oldest
     * dropped first, so the 2049th append removes the first entry.
     */
    public static void appendEvent(String str, String str2, String str3) {
        ArrayDeque arrayDeque = eventEntries;
        long currentTimeMillis = System.currentTimeMillis();
        arrayDeque.addLast(new LogEntry(currentTimeMillis, str, stringify(str2), truncate(str3)));
        while (arrayDeque.size() > 2048) {
            arrayDeque.removeFirst();
        }
    }

    /**
     * With no active account the log is off; otherwise the "enabled" flag in the account-scoped
     * preference file decides, and it defaults to false.
     */
    public static boolean isEnabled(Context context) {
        if (!AccountContext.hasActiveAccount(context)) {
            return false;
        }
        return context.getSharedPreferences(AccountContext.scopedKey("obrevex_overfly_diagnostics", AccountContext.getActiveAccountHash(context)), 0).getBoolean("enabled", false);
    }

    /**
     * Null becomes empty, and the text is trimmed and cut to 8000 characters, so a 9000-character
     * detail keeps its first 8000.
     */
    public static String truncate(String str) {
        if (str == null) {
            str = "";
        }
        String trim = str.trim();
        return trim.length() > 8000 ? trim.substring(0, 8000) : trim;
    }

    /**
     * Builds a semicolon-separated key=value summary, in which each missing field reads "null".
     */
    public static String describeOffer(OfferData offerData) {
        if (offerData == null) {
            return "none";
        }
        return "valueCents=" + stringify(offerData.valueCents) + ";distanceKm=" + stringify(offerData.totalDistanceKm()) + ";durationMinutes=" + stringify(offerData.totalDurationMinutes()) + ";rating=" + stringify(offerData.rating) + ";platform=" + stringify(offerData.platform);
    }

    /** Drops entries older than 30 seconds and resets the session after 30 seconds of inactivity. */
    public static void pruneOld(long j) {
        while (true) {
            ArrayDeque arrayDeque = evaluationEntries;
            // The comparison is strict, so an entry exactly 30000 ms old survives until the next
            // call.
            if (arrayDeque.isEmpty() || j - ((EvaluationEntry) arrayDeque.peekFirst()).timestampMillis <= 30000) {
                break;
            }
            arrayDeque.removeFirst();
        }
        while (true) {
            ArrayDeque arrayDeque2 = eventEntries;
            if (arrayDeque2.isEmpty() || j - ((LogEntry) arrayDeque2.peekFirst()).timestampMillis <= 30000) {
                break;
            }
            arrayDeque2.removeFirst();
        }
        long j2 = lastActivityMillis;
        if (j2 > 0 && j - j2 > 30000) {
            lastActivityMillis = 0L;
            lastSummary = "";
            sessionCounter = 0L;
        }
    }

    public static void logEvaluation(Context context, String str, OfferData offerData, MetricData metricData) {
        if (!isEnabled(context)) {
            return;
        }
        // displayReady is true only for a non-null metricData whose isGood holds; with both
        // arguments null the text is "displayReady=false;displayed=false;offer=none".
        String str2 = "displayReady=" + (metricData != null && metricData.isGood()) + ";displayed=false;offer=" + describeOffer(offerData);
        if (metricData != null) {
            str2 = str2 + ";decision=" + stringify(metricData.status) + ";hourRateCents=" + stringify(metricData.count) + ";kmRateCents=" + stringify(metricData.total);
        }
        logEvent(context, str, (metricData == null || !metricData.isGood()) ? "evaluation_not_ready" : "evaluation_ready", str2);
    }

    public static void logEvent(Context context, String str, String str2, String str3) {
        if (!isEnabled(context)) {
            return;
        }
        // Appending and then pruning with the current time leaves, after each event, only entries
        // from the last 30 seconds and never more than 2048.
        synchronized (lock) {
            appendEvent(str, str2, truncate(str3));
            pruneOld(System.currentTimeMillis());
        }
    }

    public static String stringify(Object obj) {
        return obj == null ? "null" : String.valueOf(obj);
    }

    /**
     * The preference is switched off first, and then the deques, summary, status and counters are
     * reset together under lock; without an active account only the in-memory state is reset.
     */
    public static void disable(Context context) {
        if (AccountContext.hasActiveAccount(context)) {
            context.getSharedPreferences(AccountContext.scopedKey("obrevex_overfly_diagnostics", AccountContext.hashAccountId(AccountContext.getActiveAccountId(context))), 0).edit().putBoolean("enabled", false).apply();
        }
        synchronized (lock) {
            appendEvent("collector", "disabled", "");
            evaluationEntries.clear();
            eventEntries.clear();
            lastSummary = "";
            lastActivityMillis = 0L;
            sessionCounter = 0L;
            eventCounter = 0L;
            lastStatus = "";
        }
    }
}
