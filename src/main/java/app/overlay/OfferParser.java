/*
 * Turns driver-app text from notifications or screen captures into an OfferData fare offer, or
 * returns null when the text does not read as a new offer. Precompiled Portuguese and English
 * patterns find prices in reais, distances, durations, ratings, route labels and action words.
 * parseOffer runs them over several views of the same text and chooses the fare with
 * findPriceNearMatch or firstValidPrice, which skip bonus and per-km amounts through
 * isBonusContext and isPartOfOtherValue. Text whose package name starts with "accessibility-ocr"
 * gets extra ETA-line metrics and consistency checks, and the aggressive guard flag tightens which
 * texts pass. Side helpers read notification extras, map package names to display names and hash
 * an offer's fields into a short key.
 */
package app.overlay;

import android.app.Notification;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import model.TripMetrics;

/**
 * Every member is static and the only shared state is the immutable patterns and map, so callers
 * use it without an instance.
 */
public abstract class OfferParser {
    /**
     * Group 1 holds the amount after "R$", either in Brazilian form with dot thousands and comma
     * decimals, such as "1.234,56", or in dot-decimal form such as "12.50"; parsePriceCents
     * converts either form to cents.
     */
    public static final Pattern pricePattern = Pattern.compile(
        "R\\$\\s*([0-9.]*[0-9](?:,[0-9]{1,2})?|[0-9]+(?:\\.[0-9]{1,2})?)",
        Pattern.CASE_INSENSITIVE
    );

    /**
     * Group 1 is the number, with dot or comma decimals, and group 2 is the unit; parseKilometers
     * reads both. Because "m" needs a word boundary after it, "18 min" never counts as a distance.
     */
    public static final Pattern distancePattern = Pattern.compile(
        "([0-9]+(?:[.,][0-9]+)?)\\s*(km|quil[oô]metros?|m|metros?)\\b",
        Pattern.CASE_INSENSITIVE
    );

    /**
     * Groups 1 to 3 cover the hour forms: "1 h 20 min" fills groups 1 and 2, and "1h20" fills
     * groups 1 and 3, where the bare minutes may not be followed by more digits, a decimal or a km
     * unit. Group 4 holds a plain "15 min". parseDurationMinutes depends on this group layout.
     */
    public static final Pattern durationPattern = Pattern.compile(
        "(?:(\\d{1,2})\\s*h(?:oras?)?(?:\\s*(?:(\\d{1,2})\\s*(?:min|mins|minutos?)|(\\d{1,2})(?!\\d|[.,]\\d|\\s*(?:km|quil[oô]metros?))))?" +
            "|([0-9]{1,3})\\s*(?:min|mins|minutos?))",
        Pattern.CASE_INSENSITIVE
    );
    /**
     * Group 1 accepts digits mixed with I, l or a bar, which text recognition can produce in place
     * of 1, and the lookbehind keeps the token from starting inside a word or number;
     * fixOcrTimeDigits rewrites these tokens.
     */
    public static final Pattern minutesPattern = Pattern.compile(
        "(?i)(?<![\\p{L}\\p{N}])([0-9Il|]{1,3})(\\s*(?:min|mins|minutos?)\\b)"
    );

    /**
     * Takes the first 0–5 value, with up to two decimals, that appears within 14 non-digit
     * characters after a rating label or star.
     */
    public static final Pattern ratingPattern = Pattern.compile(
        "(?:nota|rating|★|estrela)[^0-9]{0,14}([0-5](?:[.,][0-9]{1,2})?)",
        Pattern.CASE_INSENSITIVE
    );
    /**
     * Matches a rating followed by a trip count, such as "4,95 • 1200 corridas"; the rating must
     * have a decimal part.
     */
    public static final Pattern tripsRatingPattern = Pattern.compile(
        "([0-5][.,][0-9]{1,2})\\s*(?:[•·|]\\s*)?[0-9]{1,5}\\s*(?:corridas?|viagens?)",
        Pattern.CASE_INSENSITIVE
    );

    /**
     * Matches a per-kilometer price such as "R$ 1,50/km" or "R$ 1,50 por km"; parseOffer uses it
     * to flag offer layouts and to check the fare against the distance.
     */
    public static final Pattern pricePerKmPattern = Pattern.compile(
        "R\\$\\s*[0-9.]+(?:,[0-9]{1,2})?\\s*(?:por\\s*(?:km|quil[oô]metro)|/\\s*km)",
        Pattern.CASE_INSENSITIVE
    );

    /**
     * Matches a rating followed by a trip count in brackets, such as "4,9 (312)".
     */
    public static final Pattern ratingWithTripsPattern = Pattern.compile(
        "([0-5][.,][0-9]{1,2})\\s*\\(\\s*[0-9]{1,5}\\s*\\)",
        Pattern.CASE_INSENSITIVE
    );

    /**
     * Anchored at the start, so it matches only per-km or "included" wording that begins right
     * after a price, apart from spaces.
     */
    public static final Pattern perKmPrefixPattern = Pattern.compile(
        "^\\s*(?:" +
            "(?:(?:por|p\\s*/|/)\\s*)?" +
            "(?:km|quil[oô]metros?)\\b" +
            "|inclu[ií]d[oa]s?" +
            ")",
        Pattern.CASE_INSENSITIVE
    );

    /**
     * Anchored at the end, so it matches only a per-km label that sits directly before a price,
     * such as "Ganho por km:".
     */
    public static final Pattern perKmLabelPattern = Pattern.compile(
        "(?is)(?:(?:ganho|valor)\\s*)?(?:(?:por|p\\s*/|/)\\s*(?:km|quil[oô]metros?)|(?:km|quil[oô]metros?)\\s*[:\\-])\\s*$"
    );

    /**
     * Group 1 is the pickup text after a pickup label at a line or bullet start, followed by a
     * colon, a dash or a line break. It ends before a dropoff label, a line break, a bullet or
     * bar, or the end of the text.
     */
    public static final Pattern pickupPattern = Pattern.compile(
        "(?is)(?:^|[\\r\\n|\\u2022])\\s*(?:embarque|origem|pickup|pickup location|buscar em|retirar em)\\s*" +
            "(?:[:\\-\\u2013\\u2014]\\s*|[\\r\\n]+\\s*)" +
            "(.+?)(?=\\s*(?:destino|dropoff|destination|entrega)\\s*(?:[:\\-\\u2013\\u2014]|[\\r\\n])|[\\r\\n|\\u2022]|$)"
    );

    /**
     * Follows the same layout as pickupPattern but for dropoff labels; group 1 runs to the next
     * line break, bullet or bar.
     */
    public static final Pattern dropoffPattern = Pattern.compile(
        "(?is)(?:^|[\\r\\n|\\u2022])\\s*(?:destino|dropoff|destination|entrega)\\s*" +
            "(?:[:\\-\\u2013\\u2014]\\s*|[\\r\\n]+\\s*)" +
            "(.+?)(?=[\\r\\n|\\u2022]|$)"
    );

    /**
     * Matches a whole line that starts with minutes and has a distance inside brackets, such as "4
     * min (1,2 km) away". extractAddresses splits the text at these lines and parseOffer reads leg
     * metrics from them.
     */
    public static final Pattern etaDistancePattern = Pattern.compile(
        "(?im)^\\s*[0-9]{1,3}\\s*(?:min|mins|minutos?)\\s*\\([^\\r\\n)]*" +
            "(?:km|quil[oô]metros?|m|metros?)[^\\r\\n)]*\\)[^\\r\\n]*$"
    );

    /**
     * Matches lines that begin with a badge, an action button, a price or a rating;
     * extractAddresses stops collecting an address at such a line.
     */
    public static final Pattern noisePattern = Pattern.compile(
        "(?i)^(?:área\\s+de\\s+risco|corrida\\s+(?:longa|turbinada)|aceitar|recusar|rejeitar|cart[aã]o\\s+verif|R\\$|[0-5][.,][0-9]\\s*[•·|])"
    );

    /**
     * Covers route and request wording; in non-aggressive mode any match makes parseOffer pick the
     * price nearest to these words.
     */
    public static final Pattern requestPattern = Pattern.compile(
        "(?:nova\\s+(?:corrida|viagem|chamada|entrega|solicita(?:ção|cao)|pedido)|" +
            "novo\\s+pedido|" +
            "(?:corrida|viagem|entrega)\\s+(?:dispon[ií]vel|nova)|" +
            "aceitar|aceite|" +
            "embarque|destino|pickup|dropoff|" +
            "ride\\s+request|trip\\s+request|" +
            "buscar\\s+(?:passageir[oa]|pedido)|coleta)",
        Pattern.CASE_INSENSITIVE
    );

    /**
     * Holds the broadest offer vocabulary, with buttons, new-request phrases, route labels and
     * delivery words. A match marks the text as actionable, and the match positions anchor the
     * price search.
     */
    public static final Pattern acceptPattern = Pattern.compile(
        "(?:aceitar|aceite|recusar|rejeitar|" +
            "nova\\s+(?:corrida|viagem|chamada|entrega|solicita(?:ção|cao)|pedido)|" +
            "novo\\s+pedido|" +
            "(?:corrida|viagem|entrega|pedido)\\s+dispon[ií]vel|" +
            "corrida\\s+(?:longa|turbinada)|" +
            "embarque|origem|destino|pickup|dropoff|destination|" +
            "ride\\s+request|trip\\s+request|" +
            "buscar\\s+(?:passageir[oa]|pedido)|coleta|" +
            "retirar\\s+em|entrega|entregar\\s+em)",
        Pattern.CASE_INSENSITIVE
    );

    /**
     * Matches only the accept and decline button words.
     */
    public static final Pattern acceptOnlyPattern = Pattern.compile(
        "(?:aceitar|aceite|recusar|rejeitar)",
        Pattern.CASE_INSENSITIVE
    );

    /**
     * Matches new-request headlines only, without route labels or buttons.
     */
    public static final Pattern newRequestPattern = Pattern.compile(
        "(?:nova\\s+(?:corrida|viagem|chamada|entrega|solicita(?:ção|cao)|pedido)|" +
            "novo\\s+pedido|" +
            "(?:corrida|viagem|entrega|pedido)\\s+dispon[ií]vel|" +
            "corrida\\s+(?:longa|turbinada)|" +
            "ride\\s+request|trip\\s+request)",
        Pattern.CASE_INSENSITIVE
    );

    /**
     * Matches pickup-side words; acceptedBriefText needs a match here and on dropoffOnlyPattern.
     */
    public static final Pattern pickupOnlyPattern = Pattern.compile(
        "(?:embarque|origem|pickup|buscar\\s+(?:passageir[oa]|pedido)|coleta|retirar\\s+em)",
        Pattern.CASE_INSENSITIVE
    );

    /**
     * Matches dropoff-side words, the counterpart of pickupOnlyPattern.
     */
    public static final Pattern dropoffOnlyPattern = Pattern.compile(
        "(?:destino|dropoff|destination|entrega|entregar\\s+em)",
        Pattern.CASE_INSENSITIVE
    );

    /**
     * Matches wording for offers where the driver picks or counters a price; parseOffer applies it
     * only when isUber is true, to anchor the price search.
     */
    public static final Pattern exclusivePattern = Pattern.compile(
        "(?:seu\\s+pre[cç]o|contraproposta|selecionar|(?:carro\\s+)?exclusiv[oa])",
        Pattern.CASE_INSENSITIVE
    );

    /**
     * Matches completed-trip summaries; parseOffer discards these unless accept or new-request
     * wording also appears.
     */
    public static final Pattern finishedTripPattern = Pattern.compile(
        "(?:(?:corrida|viagem|entrega|pedido)\\s+(?:conclu[ií]d[ao]|finalizad[ao]|encerrad[ao])|" +
            "ganhos?\\s+da\\s+(?:corrida|viagem)|" +
            "voc[eê]\\s+ganhou)",
        Pattern.CASE_INSENSITIVE
    );
    /**
     * Matches promotion, wallet and goal words; isBonusContext uses them to skip amounts that are
     * rewards or balances.
     */
    public static final Pattern bonusPattern = Pattern.compile(
        "(?:ganhe\\s+at[eé]|recompensa|promo(?:ç|c)[aã]o|desafio|saldo|carteira|meta)",
        Pattern.CASE_INSENSITIVE
    );

    /**
     * Read-only map from package name to display app name, read by lookupAppName, which lowercases
     * its input before the lookup.
     */
    public static final Map appNamesByPackage;

    static {
        HashMap values = new HashMap();
        values.put("com.ubercab.driver", "Uber");
        values.put("com.ubercab.driver.partner", "Uber");
        values.put("com.ninetynine.driver", "99");
        values.put("com.taxis99", "99");
        values.put("com.taxis99.driver", "99");
        values.put("com.app99.driver", "99");
        values.put("br.com.ifood.driver", "iFood");
        values.put("br.com.ifood.driver.app", "iFood");
        values.put("com.ifood.driver", "iFood");
        values.put("br.com.ifood.driverapp", "iFood");
        values.put("com.rappi.driver", "Rappi");
        values.put("com.indrive.driver", "inDrive");
        values.put("sinet.startup.indriver", "inDrive");
        values.put("sinet.startup.inDriver", "inDrive");
        values.put("com.lalamove.driver", "Lalamove");
        values.put("com.lalamove.driver.android", "Lalamove");
        values.put("com.loggi.driver", "Loggi");
        values.put("com.loggi.driverapp", "Loggi");
        appNamesByPackage = Collections.unmodifiableMap(values);
    }

    /**
     * Adds a non-blank value as a new line, separated from earlier content by '\n'; a null or
     * blank value adds nothing. The blank check uses the trimmed text, but the value is appended
     * as given.
     */
    public static void appendLine(StringBuilder output, CharSequence value) {
        if (value == null) return;

        String text = value.toString().trim();
        if (text.isEmpty()) return;

        if (output.length() > 0) {
            output.append('\n');
        }

        output.append(value);
    }

    /**
     * Converts a distancePattern match to kilometers. Meters are divided by 1000, so "800 m" gives
     * 0.8, while km and quilômetros pass through, so "3,5 km" gives 3.5. A number that fails to
     * parse yields null.
     */
    public static Double parseKilometers(Matcher matcher) {
        Double number = parseDecimal(matcher.group(1));
        if (number == null) return null;

        String unit = matcher.group(2) == null ? "km" : matcher.group(2).toLowerCase(Locale.ROOT);
        boolean isMeters = unit.startsWith("m") && !unit.startsWith("mi");

        return isMeters ? number / 1000.0 : number;
    }

    /**
     * Turns a durationPattern match into total minutes. A plain minutes match in group 4 is
     * returned directly; otherwise the result is hours × 60 plus the minutes from group 2 or,
     * failing that, group 3. "1 h 20 min" and "1h20" both give 80, and "2 h" gives 120.
     */
    public static Integer parseDurationMinutes(Matcher matcher) {
        if (matcher.group(4) != null) return Integer.parseInt(matcher.group(4));

        int hours = matcher.group(1) == null ? 0 : Integer.parseInt(matcher.group(1));
        int minuteIndex = matcher.group(2) != null ? 2 : 3;
        String minuteText = matcher.group(minuteIndex);

        return hours * 60 + (minuteText == null ? 0 : Integer.parseInt(minuteText));
    }

    /**
     * Returns group 1 of the first match with whitespace runs collapsed and leading or trailing
     * spaces, commas, colons and dashes removed. Blank text, no match or a result shorter than 2
     * characters gives null; text must be non-null.
     */
    public static String findFirstGroup(String text, Pattern pattern) {
        if (text.trim().isEmpty()) return null;

        Matcher matcher = pattern.matcher(text);
        if (!matcher.find()) return null;

        String clean = matcher.group(1)
            .replaceAll("\\s+", " ")
            .replaceAll("^[\\s,:-]+|[\\s,:-]+$", "")
            .trim();

        return clean.length() >= 2 ? clean : null;
    }

    /**
     * Guesses pickup and dropoff from ETA lines. The text after the first ETA line, up to the
     * second, becomes the pickup; the text after the second, up to the third or the end, becomes
     * the dropoff. The result always has two slots, each null when nothing usable is found.
     */
    public static String[] extractAddresses(String text) {
        String[] result = new String[] { null, null };
        if (text.trim().isEmpty()) return result;

        Matcher etaMatcher = etaDistancePattern.matcher(text);
        ArrayList starts = new ArrayList();
        ArrayList ends = new ArrayList();

        // Up to three ETA lines are kept because the third one only marks where the second segment
        // ends.
        while (etaMatcher.find() && starts.size() < 3) {
            starts.add(etaMatcher.start());
            ends.add(etaMatcher.end());
        }

        for (int i = 0; i < Math.min(2, starts.size()); i++) {
            int segmentStart = (Integer) ends.get(i);
            int segmentEnd = i + 1 < starts.size()
                ? (Integer) starts.get(i + 1)
                : text.length();

            String segment = text.substring(segmentStart, segmentEnd);
            StringBuilder address = new StringBuilder();

            // Each line is trimmed of bullets, bars and punctuation. Collection stops at a
            // stop-count line or a noise line, skips lines without letters such as bare numbers,
            // and stops once the address reaches 160 characters.
            for (String line : segment.split("[\\r\\n]+")) {
                String clean = line
                    .replaceAll("^[\\s•·|,:-]+|[\\s•·|,:-]+$", "")
                    .trim();

                if (clean.isEmpty()) continue;
                if (StopCountParser.parseStopCount(clean, "Uber") != null) break;
                if (noisePattern.matcher(clean).find()) break;
                if (!clean.matches(".*[A-Za-zÀ-ÿ].*")) continue;

                if (address.length() > 0) address.append(' ');
                address.append(clean);
                if (address.length() >= 160) break;
            }

            String value = address.toString().replaceAll("\\s+", " ").trim();
            // Results under 4 characters become null, and longer ones are cut to 240 characters.
            result[i] = value.length() >= 4
                ? value.substring(0, Math.min(value.length(), 240))
                : null;
        }

        return result;
    }

    /**
     * Rejects a price with "+" within 4 characters before it on the same line, or with per-km
     * wording within 48 characters after it or before it on the same line. This keeps surcharges and rates from being
     * taken as the fare.
     */
    public static boolean isPartOfOtherValue(int start, int end, String text) {
        // lastIndexOf returns -1 when there is no earlier newline, so lineStart is 0 on the first
        // line. For "Taxa +R$ 3,00" the four characters before the price contain '+', so the price
        // is rejected.
        int lineStart = text.lastIndexOf('\n', Math.max(0, start - 1)) + 1;
        int prefixStart = Math.max(lineStart, start - 4);
        if (text.substring(prefixStart, start).indexOf('+') >= 0) return true;

        int perKmEnd = Math.min(text.length(), end + 48);
        // For "R$ 1,50/km" the text after the match starts with "/km", so perKmPrefixPattern
        // matches and the amount is not taken as a fare.
        if (perKmPrefixPattern.matcher(text.substring(end, perKmEnd)).find()) return true;

        // The backward window stays on the price's own line and spans at most 48 characters.
        int perKmStart = Math.max(lineStart, start - 48);
        return perKmLabelPattern.matcher(text.substring(perKmStart, start)).find();
    }

    /**
     * Tells whether the price at start follows bonus wording on its line, looking at up to 96
     * characters before it. The last bonus word must come after the last offerPattern match; with
     * no offerPattern or no offer word, any bonus word counts. "Desafio: aceitar R$ 12,00" has
     * "aceitar" after "Desafio" and returns false, while "Ganhe até R$ 50" returns true.
     */
    public static boolean isBonusContext(String text, int start, Pattern offerPattern) {
        int lineStart = text.lastIndexOf('\n', Math.max(0, start - 1)) + 1;
        int contextStart = Math.max(lineStart, start - 96);
        String context = text.substring(contextStart, start);

        int bonusIndex = -1;
        for (Matcher m = bonusPattern.matcher(context); m.find(); ) {
            bonusIndex = m.start();
        }

        if (bonusIndex < 0) return false;

        int offerIndex = -1;
        if (offerPattern != null) {
            for (Matcher m = offerPattern.matcher(context); m.find(); ) {
                offerIndex = m.start();
            }
        }

        return bonusIndex > offerIndex;
    }

    /**
     * True when lookupAppName finds a display name for the package.
     */
    public static boolean isKnownApp(String packageName) {
        return lookupAppName(packageName) != null;
    }

    /**
     * Repairs misread minute counts. A token of 1–3 characters before "min" that holds at least
     * one real digit has I, L, l and | changed to 1, so "1l min" becomes "11 min". A token with no
     * real digit, such as "Il min", is left as is, and null input gives an empty string.
     */
    public static String fixOcrTimeDigits(String text) {
        if (text == null || text.isEmpty()) return text == null ? "" : text;

        Matcher matcher = minutesPattern.matcher(text);
        StringBuffer result = new StringBuffer();

        while (matcher.find()) {
            String value = matcher.group(1);
            boolean hasDigit = value.matches(".*[0-9].*");
            boolean hasAmbiguousDigit = value.matches(".*[Il|].*");

            if (hasDigit && hasAmbiguousDigit) {
                String fixed = value
                    .replace('I', '1')
                    .replace('L', '1')
                    .replace('l', '1')
                    .replace('|', '1');

                // quoteReplacement stops any '$' or '\' in the text from being read as a group
                // reference by appendReplacement.
                matcher.appendReplacement(
                    result,
                    Matcher.quoteReplacement(fixed + matcher.group(2))
                );
            } else {
                matcher.appendReplacement(
                    result,
                    Matcher.quoteReplacement(matcher.group())
                );
            }
        }

        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * Gathers a notification's visible text from its extras, one entry per line with blanks
     * skipped. The order is title, text, big text, sub text, info text, summary text, each inbox
     * line, then the text and sender of each message bundle. A null notification or null extras
     * gives "".
     */
    public static String extractNotificationText(Notification notification) {
        if (notification == null || notification.extras == null) return "";

        StringBuilder result = new StringBuilder();
        appendLine(result, notification.extras.getCharSequence("android.title"));
        appendLine(result, notification.extras.getCharSequence("android.text"));
        appendLine(result, notification.extras.getCharSequence("android.bigText"));
        appendLine(result, notification.extras.getCharSequence("android.subText"));
        appendLine(result, notification.extras.getCharSequence("android.infoText"));
        appendLine(result, notification.extras.getCharSequence("android.summaryText"));

        CharSequence[] lines = notification.extras.getCharSequenceArray("android.textLines");
        if (lines != null) {
            for (CharSequence line : lines) {
                appendLine(result, line);
            }
        }

        Parcelable[] messages = notification.extras.getParcelableArray("android.messages");
        if (messages != null) {
            for (Parcelable message : messages) {
                if (!(message instanceof Bundle)) continue;
                Bundle data = (Bundle) message;
                appendLine(result, data.getCharSequence("text"));
                appendLine(result, data.getCharSequence("sender"));
            }
        }

        return result.toString();
    }

    /**
     * Builds a short hex key from the platform, fare, total and leg metrics, so offers with the
     * same fields get the same key. Distances are rounded first, the total to 2 places and the
     * legs to 3, and null distances become empty fields. Because the key is a 32-bit String hash,
     * different offers can share a key.
     */
    public static String computeOfferKey(OfferData offer) {
        if (offer == null) return "";

        String key = String.valueOf(offer.platform).toLowerCase(Locale.ROOT) +
            '|' + offer.valueCents +
            '|' + formatRounded(offer.distanceKm, 2) +
            '|' + offer.durationMinutes +
            '|' + formatRounded(offer.pickupDistanceKm, 3) +
            '|' + formatRounded(offer.tripDistanceKm, 3) +
            '|' + offer.pickupDurationMinutes +
            '|' + offer.tripDurationMinutes;

        return Integer.toHexString(key.hashCode());
    }

    /**
     * Parses "3,5" or "3.5" as 3.5 and returns null for unparseable text; value must be non-null.
     */
    public static Double parseDecimal(String value) {
        try {
            return Double.parseDouble(value.replace(',', '.'));
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Picks the valid price closest to any trigger match, scoring each price by the smallest gap
     * between its start and a trigger start. With triggers at 10 and 80 and prices at 40 and 75,
     * the scores are 30 and 5, so the price at 75 wins; on a tie the earlier price stays. Returns
     * null when the trigger never matches or no price passes the positive, bonus and per-km
     * checks.
     */
    public static Integer findPriceNearMatch(String text, Pattern trigger) {
        Matcher triggers = trigger.matcher(text);
        ArrayList triggerStarts = new ArrayList();
        while (triggers.find()) triggerStarts.add(triggers.start());
        if (triggerStarts.isEmpty()) return null;

        Matcher prices = pricePattern.matcher(text);
        Integer value = null;
        int nearestDistance = Integer.MAX_VALUE;

        while (prices.find()) {
            Integer cents = parsePriceCents(prices.group(1));
            if (cents == null || cents <= 0) continue;
            // The trigger is passed as offerPattern, so trigger words that appear after a bonus
            // word clear it.
            if (isBonusContext(text, prices.start(), trigger)) continue;
            if (isPartOfOtherValue(prices.start(), prices.end(), text)) continue;

            int distance = Integer.MAX_VALUE;
            for (Object triggerStart : triggerStarts) {
                int gap = Math.abs(prices.start() - (Integer) triggerStart);
                distance = Math.min(distance, gap);
            }
            if (distance < nearestDistance) {
                value = cents;
                nearestDistance = distance;
            }
        }

        return value;
    }

    /**
     * Converts a price string to cents. With a comma, dots are thousands separators and the comma
     * is the decimal point, so "1.234,56" gives 123456. Without a comma, several dots or one dot
     * followed by exactly three digits are thousands separators, so "1.234" gives 123400 while
     * "12.50" gives 1250. Spaces are removed first, and unparseable text gives null.
     */
    public static Integer parsePriceCents(String value) {
        if (value == null) return null;
        String normalized = value.trim();

        try {
            normalized = normalized.replace(" ", "");
            if (normalized.indexOf(',') >= 0) {
                normalized = normalized.replace(".", "").replace(',', '.');
            } else if (normalized.indexOf('.') >= 0) {
                int decimalDigits = normalized.length() - normalized.indexOf('.') - 1;
                boolean manyDots = normalized.indexOf('.') != normalized.lastIndexOf('.');
                if (manyDots || decimalDigits == 3) {
                    normalized = normalized.replace(".", "");
                }
            }
            // Rounding, rather than casting, keeps floating-point error in the product from
            // dropping a cent.
            return (int) Math.round(Double.parseDouble(normalized) * 100.0);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Returns the first price that is positive and passes the bonus and per-km checks, with no
     * trigger words considered, or null if none does.
     */
    public static Integer firstValidPrice(String text) {
        Matcher matcher = pricePattern.matcher(text);

        while (matcher.find()) {
            Integer cents = parsePriceCents(matcher.group(1));
            if (cents != null && cents > 0 && !isBonusContext(text, matcher.start(), null) && !isPartOfOtherValue(matcher.start(), matcher.end(), text)) {
                return cents;
            }
        }
        return null;
    }

    /**
     * Builds an OfferData from raw text, or returns null when the text does not read as a fresh
     * offer. It uses several views of the text: original, trimmed; singleLine, with line breaks
     * and non-breaking spaces turned into spaces, for wording tests; normalized, which is
     * singleLine with minute fixes in aggressive mode, for distances and durations; and compound,
     * which keeps line breaks so line-scoped price checks still work. The steps run in order:
     * metrics, rating, fare choice, rejection filters, then addresses.
     */
    public static OfferData parseOffer(
        String text,
        String packageName,
        String platform,
        boolean aggressiveAccessibilityGuard
    ) {
        String original = text == null ? "" : text.trim();
        String singleLine = original
            .replace('\n', ' ')
            .replace('\r', ' ')
            .replace('\u00a0', ' ')
            .trim();
        String normalized = aggressiveAccessibilityGuard
            ? fixOcrTimeDigits(singleLine)
            : singleLine;
        String compound = original
            .replace('\r', ' ')
            .replace('\u00a0', ' ')
            .trim();

        // Null or blank input ends here with null.
        if (singleLine.length() == 0) return null;

        boolean isUber = "Uber".equalsIgnoreCase(platform);
        // When isUber is true, price-your-own or exclusive wording switches the price anchor from
        // acceptPattern to exclusivePattern.
        boolean exclusiveOffer = isUber && exclusivePattern.matcher(singleLine).find();
        Pattern priceTriggerPattern = exclusiveOffer
            ? exclusivePattern
            : acceptPattern;
        boolean actionableText = acceptPattern.matcher(singleLine).find() || exclusiveOffer;
        boolean acceptOnlyText = acceptOnlyPattern.matcher(singleLine).find();
        boolean newRequestText = newRequestPattern.matcher(singleLine).find();
        boolean acceptedBriefText = pickupOnlyPattern.matcher(singleLine).find() && dropoffOnlyPattern.matcher(singleLine).find();
        boolean routeLabelText = requestPattern.matcher(singleLine).find();
        // These counts of matches, not their values, feed extendedAccessibilityOffer below.
        int strictDistanceMatches = 0;
        Matcher strictDistances = distancePattern.matcher(normalized);
        while (strictDistances.find()) strictDistanceMatches++;
        int strictDurationMatches = 0;
        Matcher strictDurations = durationPattern.matcher(normalized);
        while (strictDurations.find()) strictDurationMatches++;

        TripMetrics preliminaryMetrics = null;
        ArrayList allDistances = new ArrayList();
        // Only the first two positive distances and the first two positive durations are kept; of
        // two, the first is the pickup leg and the second the trip.
        for (Matcher m = distancePattern.matcher(normalized); m.find() && allDistances.size() < 2;) {
            Double km = parseKilometers(m);
            if (km != null && km > 0.0) allDistances.add(km);
        }
        ArrayList allDurations = new ArrayList();
        for (Matcher m = durationPattern.matcher(normalized); m.find() && allDurations.size() < 2;) {
            Integer min = parseDurationMinutes(m);
            if (min > 0) allDurations.add(min);
        }
        // When two distances or durations are found but the counts differ, the legs cannot be
        // paired, so every metric stays null. For example, "4 min ... 1,2 km ... 7,5 km" has two
        // distances and one duration.
        if ((allDistances.size() > 1 || allDurations.size() > 1) && allDistances.size() != allDurations.size()) {
            preliminaryMetrics = new TripMetrics(null, null, null, null, null, null);
        } else {
            // A single value of a kind becomes the trip leg and the pickup stays null, and the
            // totals sum the kept values with distance rounded to 3 places. "4 min (1,2 km)" and
            // "18 min (7,5 km)" give a pickup of 1.2 km and 4 min, a trip of 7.5 km and 18 min,
            // and a total of 8.7 km and 22 min.
            Double pickupKm = allDistances.size() >= 2 ? (Double) allDistances.get(0) : null;
            Double tripKm = allDistances.size() >= 2 ? (Double) allDistances.get(1) : allDistances.isEmpty() ? null : (Double) allDistances.get(0);
            Integer pickupMin = allDurations.size() >= 2 ? (Integer) allDurations.get(0) : null;
            Integer tripMin = allDurations.size() >= 2 ? (Integer) allDurations.get(1) : allDurations.isEmpty() ? null : (Integer) allDurations.get(0);
            Double totalKm = null;
            Integer totalMin = null;

            if (!allDistances.isEmpty()) {
                double total = 0.0;
                for (Object km : allDistances) total += (Double) km;
                totalKm = Math.round(total * 1000.0) / 1000.0;
            }

            if (!allDurations.isEmpty()) {
                int total = 0;
                for (Object min : allDurations) total += (Integer) min;
                totalMin = total;
            }
            preliminaryMetrics = new TripMetrics(totalKm, totalMin, pickupKm, tripKm, pickupMin, tripMin);
        }

        TripMetrics metrics = preliminaryMetrics;
        // For screen-capture text, ETA lines read from the original, with line breaks kept and
        // minute misreads fixed, can replace these metrics.
        if (packageName != null && packageName.startsWith("accessibility-ocr")) {
            String times = fixOcrTimeDigits(original);
            ArrayList etaDistances = new ArrayList();
            ArrayList allMinutes = new ArrayList();
            boolean has99Etas = true;

            for (Matcher m = etaDistancePattern.matcher(times); m.find();) {
                String eta = m.group();
                Matcher km = distancePattern.matcher(eta);
                Matcher min = durationPattern.matcher(eta);
                // An ETA line missing either a distance or a duration sets has99Etas to false,
                // which clears all metrics.
                if (!km.find() || !min.find()) {
                    has99Etas = false;
                    break;
                }
                etaDistances.add(parseKilometers(km));
                allMinutes.add(parseDurationMinutes(min));
            }

            // Fewer than two ETA lines keep the metrics found above.
            if (!has99Etas || etaDistances.size() > 2) {
                // Three or more ETA lines, like an incomplete one, leave every metric null.
                metrics = new TripMetrics(null, null, null, null, null, null);
            } else if (etaDistances.size() == 2) {
                // Exactly two ETA lines give the pickup and trip legs in order, with the total
                // distance rounded to 3 places.
                double totalKm = ((Double) etaDistances.get(0)) + ((Double) etaDistances.get(1));
                metrics = new TripMetrics(
                    Math.round(totalKm * 1000.0) / 1000.0,
                    (Integer) allMinutes.get(0) + (Integer) allMinutes.get(1),
                    (Double) etaDistances.get(0),
                    (Double) etaDistances.get(1),
                    (Integer) allMinutes.get(0),
                    (Integer) allMinutes.get(1)
                );
            }
        }

        // Rating sources are tried in order: a labeled rating, then a rating with a bracketed trip
        // count, then a rating followed by a trip count. Only the first that matches is parsed.
        Double fallbackRating = null;
        Matcher ratingMatcher = ratingPattern.matcher(singleLine);
        if (ratingMatcher.find()) {
            fallbackRating = parseDecimal(ratingMatcher.group(1));
        } else {
            Matcher tripsWithRating = ratingWithTripsPattern.matcher(singleLine);
            if (tripsWithRating.find()) {
                fallbackRating = parseDecimal(tripsWithRating.group(1));
            } else {
                Matcher ratingWithTrips = tripsRatingPattern.matcher(singleLine);
                if (ratingWithTrips.find()) fallbackRating = parseDecimal(ratingWithTrips.group(1));
            }
        }

        // An offer layout without button words still counts when it shows a per-km price with at
        // least one distance and one duration, or a rating with a trip count and at least two
        // distances and two durations.
        boolean extendedAccessibilityOffer =
            (
                pricePerKmPattern.matcher(singleLine).find() &&
                    strictDistanceMatches >= 1 &&
                    strictDurationMatches >= 1
            ) ||
            (
                (
                    ratingWithTripsPattern.matcher(singleLine).find() ||
                    tripsRatingPattern.matcher(singleLine).find()
                ) &&
                    strictDistanceMatches >= 2 &&
                    strictDurationMatches >= 2
            );

        Integer value = null;

        // In aggressive mode only actionable or extended texts get a price; any other text keeps
        // value null and is rejected below.
        if (aggressiveAccessibilityGuard) {
            if (actionableText) {
                value = findPriceNearMatch(compound, priceTriggerPattern);
            } else if (extendedAccessibilityOffer) {
                // When a per-km price is present, the fare is the last valid price before the
                // first per-km price, so "R$ 12,00 ... R$ 1,50/km" gives 1200. If no price there
                // qualifies, the first valid price anywhere is used.
                Matcher perKm = pricePerKmPattern.matcher(compound);
                if (perKm.find()) {
                    Matcher offerPrices = pricePattern.matcher(compound.substring(0, perKm.start()));
                    while (offerPrices.find()) {
                        Integer cents = parsePriceCents(offerPrices.group(1));
                        if (
                            cents != null && cents > 0 &&
                                !isBonusContext(compound, offerPrices.start(), null) &&
                                !isPartOfOtherValue(offerPrices.start(), offerPrices.end(), compound)
                        ) {
                            value = cents;
                        }
                    }
                }
                if (value == null) value = firstValidPrice(compound);
            }
        } else if (routeLabelText) {
            // Non-aggressive text with route or request words takes the price nearest those words;
            // other text takes the first valid price.
            value = findPriceNearMatch(compound, requestPattern);
        } else {
            Matcher prices = pricePattern.matcher(compound);
            while (prices.find()) {
                value = parsePriceCents(prices.group(1));
                if (
                    value != null && value > 0 &&
                        !isBonusContext(compound, prices.start(), null) &&
                        !isPartOfOtherValue(prices.start(), prices.end(), compound)
                ) {
                    break;
                }
                // Resetting to null keeps a rejected last candidate from leaking out of the loop.
                value = null;
            }
        }

        // Completed-trip summaries are dropped unless accept or new-request wording also appears.
        if (finishedTripPattern.matcher(singleLine).find() && !acceptOnlyText && !newRequestText) {
            return null;
        }
        Double distance = (Double) metrics.totalKm;
        Integer minutes = (Integer) metrics.totalMinutes;

        // Aggressive mode needs offer evidence: accept wording with a distance, a duration or both
        // route sides; new-request wording; an exclusive offer; an extended layout; or both route
        // sides with a distance or duration.
        if (
            aggressiveAccessibilityGuard &&
                !((acceptOnlyText && (distance != null || minutes != null || acceptedBriefText))) &&
                !newRequestText &&
                !exclusiveOffer &&
                !extendedAccessibilityOffer &&
                !(acceptedBriefText && (distance != null || minutes != null))
        ) return null;
        // A missing or non-positive fare ends parsing here.
        if (value == null || value <= 0) return null;

        if (packageName != null && packageName.startsWith("accessibility-ocr")) {
            Matcher perKm = pricePerKmPattern.matcher(compound);
            boolean validOfferConsistency = false;
            // For screen captures, the fare is compared with distance times the first positive
            // per-km amount, within max(10, distance × 0.5 + perKm × 0.1) cents. At 8 km and R$
            // 1,50/km the expected fare is 1200 with a tolerance of 19, so 1210 passes. A fare of
            // 120000 matches only after dividing by 100, which rejects the offer.
            if (distance != null && distance > 0 && perKm.find()) {
                Matcher amounts = pricePattern.matcher(perKm.group());
                Integer perKmCents = null;
                while (amounts.find()) {
                    Integer candidate = parsePriceCents(amounts.group(1));
                    if (candidate != null && perKmCents == null) perKmCents = candidate;
                    if (candidate != null && candidate > 0) {
                        perKmCents = candidate;
                        break;
                    }
                }
                if (perKmCents != null && perKmCents > 0) {
                    double expectedCents = distance * perKmCents;
                    double totalTolerance = Math.max(10.0, distance * 0.5 + perKmCents * 0.1);
                    validOfferConsistency = Math.abs(value - expectedCents) <= totalTolerance;

                    if (
                        !validOfferConsistency &&
                            Math.abs((value / 100.0) - expectedCents) <= totalTolerance
                    ) {
                        return null;
                    }
                }
            }

            // When isUber is true and the per-km check did not pass, some price equal to the fare
            // must be written with exactly two decimals, as "25,00", "1.025,00" or "25.00", and
            // must not be a bonus or per-km amount. "R$ 25" on its own rejects the offer.
            if ("Uber".equalsIgnoreCase(platform) && !validOfferConsistency) {
                boolean offerValue = false;
                Matcher uberValues = pricePattern.matcher(compound);
                while (uberValues.find()) {
                    Integer cents = parsePriceCents(uberValues.group(1));
                    if (
                        cents != null && cents.intValue() == value &&
                            !isPartOfOtherValue(uberValues.start(), uberValues.end(), compound) &&
                            !isBonusContext(compound, uberValues.start(), null) &&
                            (
                                uberValues.group(1).matches("(?:[0-9]+|[0-9]{1,3}(?:\\.[0-9]{3})+),[0-9]{2}") ||
                                    uberValues.group(1).matches("[0-9]+\\.[0-9]{2}")
                            )
                    ) {
                        offerValue = true;
                        break;
                    }
                }
                if (!offerValue) return null;
            }
        }

        // Without a distance or a duration, only text with route wording or offer words is kept.
        if (distance == null && minutes == null && !routeLabelText && !actionableText) {
            return null;
        }

        // Aggressive mode needs both a positive distance and a positive duration.
        if (aggressiveAccessibilityGuard && (distance == null || distance <= 0 || minutes == null || minutes <= 0)) {
            return null;
        }

        // Labeled addresses are read from the original text so that line breaks can end them.
        String pickupAddress = findFirstGroup(original, pickupPattern);
        String dropoffAddress = findFirstGroup(original, dropoffPattern);

        // Aggressive mode fills only the missing sides, using the ETA-line segments.
        if (aggressiveAccessibilityGuard && (pickupAddress == null || dropoffAddress == null)) {
            String[] guessedAddresses = extractAddresses(original);
            if (pickupAddress == null) pickupAddress = guessedAddresses[0];
            if (dropoffAddress == null) dropoffAddress = guessedAddresses[1];
        }

        // A null or blank platform is stored as "Outra", and the stop count is parsed from the
        // original text for the given platform.
        return new OfferData(
            value,
            distance,
            minutes,
            OfferData.positiveDoubleOrNull((Double) metrics.pickupKm),
            OfferData.positiveDoubleOrNull((Double) metrics.tripKm),
            OfferData.positiveIntOrNull((Integer) metrics.pickupMinutes),
            OfferData.positiveIntOrNull((Integer) metrics.tripMinutes),
            fallbackRating,
            packageName,
            platform == null || platform.trim().isEmpty() ? "Outra" : platform,
            OfferData.collapseSpaces(pickupAddress),
            OfferData.collapseSpaces(dropoffAddress),
            StopCountParser.parseStopCount(original, platform)
        );
    }

    /**
     * Lowercases the package name before the lookup; a null or unknown name gives null.
     */
    public static String lookupAppName(String packageName) {
        if (packageName == null) return null;
        return (String) appNamesByPackage.get(packageName.toLowerCase(Locale.ROOT));
    }

    /**
     * Rounds half up to the given number of decimal places and prints the result with
     * String.valueOf, so 1.23456 with 3 places gives "1.235"; null gives "".
     */
    public static String formatRounded(Double value, int places) {
        if (value == null) return "";
        double multiplier = Math.pow(10.0, places);
        double rounded = Math.round(value * multiplier) / multiplier;
        return String.valueOf(rounded);
    }
}
