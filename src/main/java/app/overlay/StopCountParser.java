/*
 * Reads the number of stops from offer text for the sources "Uber" and "99" and formats that
 * number back into a Portuguese label.
 */
package app.overlay;

import java.text.Normalizer;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class StopCountParser {
    public static final Pattern stopCountPattern = Pattern.compile(
            "^(?:[•·○●↳|]\\s*)?([0-9]{1,2}|uma?|duas?|tres)\\s+parada(?:s|\\s*\\(\\s*s\\s*\\))?\\s*[.!]?$",
            Pattern.CASE_INSENSITIVE);
    public static final Pattern stopLabelPattern = Pattern.compile(
            "^(?:[•·○●↳|]\\s*)?(?:com\\s+paradas?|paradas\\s*\\(\\s*s\\s*\\)|parada\\s*\\(\\s*s\\s*\\))\\s*[.!]?$",
            Pattern.CASE_INSENSITIVE);

    /**
     * Returns null when nothing is found or the source is another one, 0 when stops are mentioned
     * without a usable count or with two different counts, and otherwise the count: "2 paradas"
     * then "3 paradas" gives 0, while "com paradas" then "2 paradas" gives 2.
     */
    public static Integer parseStopCount(String text, String source) {
        if (!"Uber".equalsIgnoreCase(source) && !"99".equals(source)) {
            return null;
        }
        // Junta um número sozinho numa linha à linha seguinte que começa com "parada".
        String clean = Normalizer.normalize(text, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "")
                .toLowerCase(Locale.ROOT)
                .replace('\u00a0', ' ')
                .replace('\u202f', ' ')
                .replaceAll("(?m)^\\s*([0-9]{1,2})[\\t ]*\\r?\\n[\\t ]*(?=parada)", "$1 ");
        Integer found = null;
        // Because diacritics were stripped and the text lowercased above, "Três paradas" reaches
        // this loop as "tres paradas"; each line is then trimmed and its runs of spaces and tabs
        // collapsed.
        for (String raw : clean.split("[\\r\\n]+")) {
            String line = raw.trim().replaceAll("[\\t ]+", " ");
            Matcher count = stopCountPattern.matcher(line);
            if (count.matches()) {
                String token = count.group(1);
                int current;
                if (token.matches("[0-9]+")) {
                    current = Integer.parseInt(token);
                } else {
                    // Word tokens map by prefix: um or uma to 1, dua or duas to 2, tres to 3.
                    current = token.startsWith("um") ? 1
                            : token.startsWith("du") ? 2 : 3;
                }
                // A count of 0, as in "0 paradas", is skipped.
                if (current < 1) {
                    continue;
                }
                if (found != null && found > 0 && found != current) {
                    return 0;
                }
                found = current;
            } else if (found == null && stopLabelPattern.matcher(line).matches()) {
                // Rótulo de paradas sem quantidade informada.
                found = 0;
            }
        }
        return found;
    }

    /**
     * Null gives an empty string, 0 gives "Com paradas", 1 gives "1 parada" and 4 gives "4
     * paradas".
     */
    public static String formatStopCount(Integer stopCount) {
        if (stopCount == null) {
            return "";
        }
        if (stopCount == 0) {
            return "Com paradas";
        }
        return stopCount + (stopCount == 1 ? " parada" : " paradas");
    }
}
