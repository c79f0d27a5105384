/*
 * Decides whether a numeric reading should raise an alert, and at which tier, for one scope at a
 * time. shouldAlert is the only entry point and updates all the state. A change of scope wipes
 * everything through reset. Quiet mode alerts at tier 0 on its own interval in seconds. Normal
 * mode maps the value to the smallest tier from 10 to 1000 that it fits under, then applies a
 * cooldown that depends on intensity and a once-per-tier rule kept in shownKeys. The fields are
 * public and updated without locking.
 */
package app.overlay;

import java.util.HashSet;

// Limita a frequência dos alertas por escopo e faixa de valor.
public final class AlertThrottle {
    /**
     * Holds keys of the form scope:tier that have already alerted in this scope. A key that is
     * present blocks that tier from alerting again, except through the tier-10 boost.
     */
    public final HashSet shownKeys = new HashSet();
    public int tenAlertCount;
    /**
     * Starts far in the past so that neither the first cooldown nor the doubled cooldown used by
     * the boost holds back the first alert.
     */
    public long lastAlertAt = -100000L;
    /**
     * A value of -1 means no quiet alert has fired in this period, which lets the first one
     * through at once.
     */
    public long lastQuietAt = -1L;
    public boolean quiet;
    public String scope = "";

    public final void reset() {
        shownKeys.clear();
        tenAlertCount = 0;
        scope = "";
        lastAlertAt = -100000L;
        lastQuietAt = -1L;
        quiet = false;
    }

    public final int shouldAlert(String scope, double value, boolean quiet, int alertOnlyBelow,
                    String intensity, long now, int quietAlertSeconds) {
        int threshold;
        long cooldown;
        if (!scope.equals(this.scope)) {
            reset();
            this.scope = scope;
        }
        // Leaving quiet mode forgets the tier-0 key and the quiet timestamp, so the next quiet
        // period starts fresh.
        if (this.quiet && !quiet) {
            shownKeys.remove(scope + ':' + 0);
            lastQuietAt = -1L;
        }
        this.quiet = quiet;
        if (quiet) {
            threshold = 0;
        } else if (value > alertOnlyBelow) {
            threshold = -1;
        } else {
            // Picks the smallest tier not below the value. For example, 37.5 gives 50, 10 gives
            // 10, and 1200 finds no tier, so the call returns -1.
            int[] thresholds = new int[]{10, 50, 100, 200, 500, 1000};
            threshold = -1;
            for (int candidate : thresholds) {
                if (!(value <= candidate)) continue;
                threshold = candidate;
                break;
            }
        }
        if (threshold < 0) return -1;
        String key = scope + ':' + threshold;
        if (quiet) {
            // A repeat quiet alert must wait quietAlertSeconds. For example, with 30 another alert
            // is allowed once now - lastQuietAt reaches 30000 ms. A value of 0 or less allows only
            // the first quiet alert of the period.
            if (lastQuietAt >= 0L && (quietAlertSeconds <= 0 || now - lastQuietAt < (long) quietAlertSeconds * 1000L)) {
                return -1;
            }
            lastQuietAt = now;
            lastAlertAt = now;
            shownKeys.add(key);
            return 0;
        }
        // An unknown or null intensity gets the 12 s default.
        if ("discreet".equals(intensity)) {
            cooldown = 20000L;
        } else if ("intense".equals(intensity)) {
            cooldown = 7000L;
        } else {
            cooldown = 12000L;
        }
        // Lets tier 10 alert a second time if at least twice the cooldown has passed, for example
        // 40 s for discreet. tenAlertCount caps tier 10 at two alerts per scope until reset.
        boolean firstOfferBoost = threshold == 10 && tenAlertCount < 2
            && now - lastAlertAt >= cooldown * 2L;
        // Because && binds tighter than ||, any alert inside the cooldown is refused, and a tier
        // already shown is refused unless the boost applies.
        if (now - lastAlertAt < cooldown || shownKeys.contains(key) && !firstOfferBoost) {
            return -1;
        }
        shownKeys.add(key);
        lastAlertAt = now;
        if (threshold == 10) {
            tenAlertCount++;
        }
        return threshold;
    }
}
