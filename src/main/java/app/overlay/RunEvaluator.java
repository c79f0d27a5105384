/*
 * Scores a ride offer against alert settings. evaluate derives value per hour, value per km and a
 * net margin after per-km costs. It sorts each metric into good, attention, bad or empty with
 * classify, then combines the metrics chosen by the mode string into one status and Portuguese
 * label inside a MetricData. normalizeMode, resolveMode and hasPart parse that mode.
 */
package app.overlay;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

public abstract class RunEvaluator {
    public static final HashSet VALID_MODES = new HashSet<>(Arrays.asList("none", "hour", "km", "rating", "hour-km", "hour-rating", "km-rating", "all", "both"));

    public static boolean hasPart(String str, String str2) {
        if ("none".equals(str)) {
            return false;
        }
        // Parts are matched whole after splitting on '-'. So 'hour-km' contains 'km', but 'all'
        // has no such parts, which is why evaluate tests 'all' on its own.
        for (String str3 : str.split("-")) {
            if (str2.equals(str3)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null becomes '', and any value outside VALID_MODES also yields ''; 'both' is an alias
     * returned as 'hour-km'.
     */
    public static String normalizeMode(String str) {
        String lowerCase = str == null ? "" : str.trim().toLowerCase(Locale.ROOT);
        if (!VALID_MODES.contains(lowerCase)) {
            return "";
        }
        return "both".equals(lowerCase) ? "hour-km" : lowerCase;
    }

    public static MetricData evaluate(OfferData offerData, AlertSettings alertSettings) {
        if (offerData == null) {
            return null;
        }
        Integer num = offerData.valueCents;
        if (num == null || num.intValue() <= 0) {
            return null;
        }
        Double totalDistanceKm = offerData.totalDistanceKm();
        Integer totalDurationMinutes = offerData.totalDurationMinutes();
        // Value per hour in cents: 2500 cents over 30 minutes gives round(2500*60/30) = 5000. A
        // missing or zero duration leaves it null, which classify reports as empty.
        Integer valueOf = (totalDurationMinutes == null || totalDurationMinutes.intValue() <= 0) ? null : Integer.valueOf((int) Math.round((num.intValue() * 60.0d) / totalDurationMinutes.intValue()));
        Integer valueOf2 = (totalDistanceKm == null || totalDistanceKm.doubleValue() <= 0.0d) ? null : Integer.valueOf((int) Math.round(num.intValue() / totalDistanceKm.doubleValue()));
        Integer num2 = null;
        Integer num3 = null;
        if (totalDistanceKm != null && totalDistanceKm.doubleValue() > 0.0d) {
            Double d = alertSettings.minAmount;
            Double d2 = alertSettings.maxAmount;
            if (d != null || d2 != null) {
                // Both settings act as rates per km, scaled by trip distance and subtracted from
                // the value. With value 2500, 10 km, min 80 and max 20, the net is 2500-800-200 =
                // 1500 and the margin is round(150000/2500) = 60 percent.
                int i = d == null ? 0 : (int) Math.round(d.doubleValue() * totalDistanceKm.doubleValue());
                int i2 = d2 == null ? 0 : (int) Math.round(d2.doubleValue() * totalDistanceKm.doubleValue());
                int intValue = num.intValue() - i;
                int i3 = intValue - i2;
                num3 = Integer.valueOf(i3);
                num2 = Integer.valueOf((int) Math.round((i3 * 100.0d) / num.intValue()));
            }
        }
        String classify = classify(valueOf, alertSettings.areaRadiusMeters, alertSettings.marketRadiusMeters);
        String classify2 = classify(valueOf2, alertSettings.nearMeters, alertSettings.farMeters);
        String classify3 = classify(offerData.rating, alertSettings.minRating, alertSettings.maxRating);
        String resolveMode = resolveMode(alertSettings.unit);
        // For 'none', all three flags stay false and the status stays empty.
        boolean z = "all".equals(resolveMode) || hasPart(resolveMode, "hour");
        boolean z2 = "all".equals(resolveMode) || hasPart(resolveMode, "km");
        boolean z3 = "all".equals(resolveMode) || hasPart(resolveMode, "rating");
        String str = z ? classify : null;
        String str2 = z2 ? classify2 : null;
        String str3 = z3 ? classify3 : null;
        String str4 = "empty";
        if (z || z2 || z3) {
            // Any unavailable selected metric leaves the result empty; otherwise the worst rating wins.
            java.util.List<String> parts = Arrays.asList(str, str2, str3);
            if (!parts.contains("empty")) {
                if (parts.contains("bad")) {
                    str4 = "bad";
                } else if (parts.contains("attention")) {
                    str4 = "attention";
                } else {
                    str4 = "good";
                }
            }
        }
        String str5 = "—";
        if ("good".equals(str4)) {
            str5 = "Boa corrida";
        } else if ("attention".equals(str4)) {
            str5 = "Atenção";
        } else if ("bad".equals(str4)) {
            str5 = "Não compensa";
        }
        String str6 = alertSettings.valueMode;
        return new MetricData(num, valueOf, valueOf2, offerData.rating, classify, classify2, classify3, str4, str5, resolveMode, alertSettings.vibrate, alertSettings.sound, alertSettings.soundName, totalDistanceKm, totalDurationMinutes, offerData.platform, num2, num3, str6, alertSettings.theme, alertSettings.orientation, alertSettings.voicePack);
    }

    public static String classify(Number number, double d, double d2) {
        if (number == null || !Double.isFinite(number.doubleValue())) {
            return "empty";
        }
        // d is the good threshold and d2 the attention threshold; a value below both is bad.
        return number.doubleValue() >= d ? "good" : number.doubleValue() >= d2 ? "attention" : "bad";
    }

    public static String resolveMode(String str) {
        String normalizeMode = normalizeMode(str);
        return normalizeMode.isEmpty() ? "hour-km" : normalizeMode;
    }
}
