/*
 * Reads one ride offer from the OCR result of a screenshot by position on the screen. collectLines
 * builds merged text rows sorted top to bottom and skips anything that touches the optional panel
 * rectangle. readOffer finds the request header and the accept button, takes the button price, and
 * pairs the map marker labels (minutes and distance), sorting them as blue or green by sampled
 * pixel hue. It then checks the main price and the platform's per-km rate against the summed
 * distance before it builds an OfferData. mergeReadings compares two such summaries and passes
 * numbers on only when they agree or one failed for a retry-safe reason. Every member is static
 * and no mutable state is shared.
 */
package app.overlay;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import ocr.OcrBlock;
import ocr.OcrLine;
import ocr.OcrResult;
import ocr.OcrWord;

import java.math.BigDecimal;
import java.text.Normalizer;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Leitura espacial de ofertas inDrive a partir do OCR de uma captura:
 * localiza o pedido, o botão de aceite, os marcadores do mapa e os preços.
 * Não depende de estado de instância.
 */
public abstract class OfferTextParser {

    /**
     * Matches "R$" or the OCR misreading "RS" in any case, with optional spaces, and captures
     * digit groups split by dots or commas. For example, "R$ 1.234,56" captures "1.234,56";
     * parseCents decides which separator is decimal.
     */
    public static final Pattern pricePattern =
            Pattern.compile("(?i)R\\s*[$S]\\s*([0-9]+(?:[.,][0-9]+)*)");
    /**
     * Captures the number before "/km", with an optional currency prefix. The lookahead rejects
     * "/km" followed by a letter. For example, "R$ 1,85/km" captures "1,85", while "2/kmh" does
     * not match.
     */
    public static final Pattern pricePerKmPattern =
            Pattern.compile("(?i)(?:R\\s*[$S]\\s*)?([0-9]+(?:[.,][0-9]+)*)\\s*/\\s*km(?=$|[^a-z])");
    /**
     * Captures one to three digits before "min", "minuto" or "minutos" when no digit, dot or comma
     * precedes them and no letter follows. "12 min" gives 12. "1.5 min" and "1234 min" do not
     * match, because the lookbehind blocks the inner digits.
     */
    public static final Pattern minutesPattern =
            Pattern.compile("(?i)(?<![0-9.,])([0-9]{1,3})\\s*min(?:utos?)?\\.?(?![a-z])");
    /**
     * Group 1 is the number, which may have spaces around its separator (e.g. "3 , 4"), and group
     * 2 is the unit. The \b after the unit stops "5 min" from being read as 5 metres, because "m"
     * is followed by a letter.
     */
    public static final Pattern distancePattern =
            Pattern.compile("(?i)(?<![0-9.,])([0-9]+(?:\\s*[.,]\\s*[0-9]{1,3})?)\\s*(km|m)\\b");
    /**
     * Must match the whole row: optional stars or asterisks, an optional "nota:" prefix, a value
     * with one or two decimals, and an optional parenthesised review count in group 2. For
     * example, "★ 4,87 (1203)" gives "4,87" and "1203". A value such as "5,99" also fits, so
     * callers bound it to 0–5.
     */
    public static final Pattern ratingPattern =
            Pattern.compile("^[★☆*⭐\\s]*(?:nota\\s*[: ]\\s*)?"
                            + "([0-5][.,][0-9]{1,2})[★☆*⭐\\s]*"
                            + "(?:\\(([0-9]{1,6})\\))?$",
                    Pattern.CASE_INSENSITIVE);
    /**
     * A bare review count such as "(312)" or "312". Each parenthesis is optional on its own.
     */
    public static final Pattern reviewCountPattern =
            Pattern.compile("^\\(?[0-9]{1,6}\\)?$");

    /**
     * Must match the whole label: optional minutes followed by an optional distance, or minutes
     * alone. Both parts are optional in the first branch, so an empty string matches, which is why
     * callers test isEmpty first.
     */
    public static final Pattern timeDistancePattern =
            Pattern.compile("(?i)^(?:[0-9]{1,3}\\s*min(?:utos?)?\\.?\\s*)?"
                    + "(?:[0-9]+(?:\\s*[.,]\\s*[0-9]{1,3})?\\s*(?:km|m))?$"
                    + "|^[0-9]{1,3}\\s*min(?:utos?)?\\.?$");

    /** The label of a map marker: its minutes, with or without the distance. */
    public static final Pattern markerLabelPattern =
            Pattern.compile("(?i)(?<![0-9.,])[0-9]{1,3}\\s*min");
    /** A rating line on its own, as ratingPattern reads it. */
    public static final Pattern ratingLabelPattern = ratingPattern;

    /**
     * Converts a price amount to integer cents, or returns null when the format is not one of the
     * two accepted forms or the cents overflow an int.
     */
    public static Integer parseCents(String value) {
        try {
            String normalized;
            // Dotted thousands with an optional comma decimal. "1.234,56" becomes "1234.56", and
            // "12.345" counts as twelve thousand reais, i.e. 1234500 cents.
            if (value.matches("[0-9]{1,3}(?:\\.[0-9]{3})+(?:,[0-9]{1,2})?")) {
                normalized = value.replace(".", "").replace(',', '.');
            } else if (value.matches("[0-9]+(?:[.,][0-9]{1,2})?")) {
                normalized = value.replace(',', '.');
            } else {
                return null;
            }
            // Shifting two places turns reais into whole cents. intValueExact throws
            // ArithmeticException above Integer.MAX_VALUE, and the catch turns that into null.
            return new BigDecimal(normalized)
                    .movePointRight(2)
                    .intValueExact();
        } catch (ArithmeticException | NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Returns b's rating only when both summaries carry one and they differ by less than 0.001, so
     * a rating seen by only one reading never passes.
     */
    public static Double sharedRating(OfferSummary a, OfferSummary b) {
        if (a.rating != null && b.rating != null
                && Math.abs(a.rating - b.rating) < 0.001) {
            return b.rating;
        }
        return null;
    }

    // Aceita no máximo três casas depois do ponto ou da vírgula decimal.
    public static Double parseDecimal(String value) {
        // Whitespace is removed first, so an OCR split such as "3 , 4" parses as 3.4.
        String normalized = value.replaceAll("\\s+", "");
        // Thousand separators such as "1.234,5" or more than one separator are rejected here and
        // give null.
        if (!normalized.matches("[0-9]+(?:[.,][0-9]{1,3})?")) return null;
        try {
            double parsed = Double.parseDouble(normalized.replace(',', '.'));
            // Very long digit strings can parse to infinity; those are returned as null.
            return Double.isFinite(parsed) ? parsed : null;
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Returns the single distance in value, in km, or null. Only a minutes label may come before
     * it. "12 min 3,4 km" gives 3.4, "800 m" gives 0.8, and "2 3 km" or a second distance give
     * null.
     */
    public static Double parseDistanceKm(String value) {
        Matcher matcher = distancePattern.matcher(value);
        if (!matcher.find()) return null;
        // Minutes labels are removed from the text before the distance, so any digit left over
        // means an unexplained number and rejects the value.
        String withoutDuration = minutesPattern.matcher(value.substring(0, matcher.start()))
                .replaceAll("");
        if (withoutDuration.matches(".*[0-9].*")) return null;
        Double distance = parseDecimal(matcher.group(1));
        boolean meters = matcher.group(2).equalsIgnoreCase("m");
        // The second find continues after the first match; a further distance makes the label
        // ambiguous.
        if (matcher.find() || distance == null) return null;
        return meters ? distance / 1_000.0 : distance;
    }

    /**
     * Returns the text after a label letter and whitespace (5 to 180 characters) from rows
     * strictly between the two bounds. It returns null when no row or more than one row matches.
     * readOffer uses it with 'A' and 'B' for origin and destination.
     */
    public static String findLabeledText(ArrayList<NamedRect> lines, char label,
                                         int minimumTop, int maximumBottom) {
        Pattern pattern = Pattern.compile("^" + label + "\\s+(.{5,180})$");
        String found = null;
        for (NamedRect item : lines) {
            // Both bounds are exclusive: a row touching minimumTop or maximumBottom is skipped.
            if (item.rect.top <= minimumTop || item.rect.bottom >= maximumBottom) continue;
            Matcher matcher = pattern.matcher(item.name);
            if (!matcher.matches()) continue;
            // A second matching row makes the field ambiguous, so nothing is returned.
            if (found != null) return null;
            found = matcher.group(1);
        }
        return found;
    }

    /**
     * Builds a summary with no offer. With pending false, readOffer returns it directly and skips
     * the rating lookup.
     */
    public static OfferSummary newResult(String title, String subtitle,
                                         boolean pending) {
        return new OfferSummary(null, title, subtitle, pending);
    }

    /**
     * Finds a phrase that the OCR split across rows by joining each row with up to two following
     * rows. normalizedPhrase must already be in normalizeText form. The joined text is tested only
     * after at least one extra row is added, because readOffer checks single rows itself.
     */
    public static NamedRect findPhrase(String normalizedPhrase,
                                       ArrayList<NamedRect> lines) {
        for (int index = 0; index < lines.size(); index++) {
            // Junta até duas linhas seguintes, logo abaixo e alinhadas, para
            // achar uma frase que o OCR quebrou em mais de uma linha.
            NamedRect first = lines.get(index);
            Rect box = new Rect(first.rect);
            String text = first.name;
            for (int next = index + 1; next < Math.min(lines.size(), index + 3); next++) {
                NamedRect item = lines.get(next);
                // Stops when the next row starts more than 1.5 times the taller height below the
                // current box. With box bottom 100 and heights of 20, the next top must be at most
                // 130.
                if (item.rect.top > box.bottom + Math.max(box.height(), item.rect.height())
                        * 1.5) {
                    break;
                }
                // Stops when the horizontal centers differ by more than the wider of the two
                // widths, so side columns are not joined.
                if (Math.abs(item.rect.centerX() - box.centerX())
                        > Math.max(box.width(), item.rect.width())) {
                    break;
                }
                text += " " + item.name;
                // The box grows, so a third row is measured against the union of the first two.
                box.union(item.rect);
                if (normalizeText(text).contains(normalizedPhrase)) {
                    return new NamedRect(text, box);
                }
            }
        }
        return null;
    }

    /**
     * Gathers map label candidates that read as time and/or distance. It takes whole merged rows
     * plus runs of up to five adjacent words inside each OCR line, then drops candidates that a
     * longer candidate of the same kind already covers.
     */
    public static ArrayList<NamedRect> collectCandidates(
            OcrResult result, Rect panelRect, int imageWidth) {
        ArrayList<NamedRect> candidates = new ArrayList<>();
        // These rows already exclude the panel and have fragments of the same visual row joined.
        for (NamedRect line : collectLines(result, panelRect, imageWidth)) {
            if (!line.name.isEmpty() && timeDistancePattern.matcher(line.name).matches()) {
                candidates.add(line);
            }
        }
        // Combina até cinco palavras adjacentes de cada linha para recuperar
        // tempo e distância que o OCR separou em várias palavras.
        for (OcrBlock block : Collections.unmodifiableList(result.blocks)) {
            for (OcrLine line : block.getLines()) {
                AbstractList<OcrWord> elements;
                // The word list reference is read under the line's lock; ArrayList's constructor
                // then copies it, so the sort below does not reorder the OCR's own list.
                synchronized (line) { elements = line.words; }
                ArrayList<OcrWord> words = new ArrayList<>(elements);
                // Words are ordered left to right, so runs follow reading order.
                words.sort(Comparator.comparingInt(word -> word.boundingBox.left));
                for (int begin = 0; begin < words.size(); begin++) {
                    // Runs do not start right after a number or separator word. This keeps "3 , 4
                    // km" from also producing the fragment "4 km".
                    if (begin > 0 && words.get(begin - 1).getText().trim()
                            .matches("[0-9]+|[.,]")) continue;
                    StringBuilder text = new StringBuilder();
                    Rect box = null;
                    for (int end = begin; end < Math.min(words.size(), begin + 5); end++) {
                        OcrWord word = words.get(end);
                        Rect wordRect = word.boundingBox;
                        // A word without a box ends the run, because its position cannot be
                        // checked.
                        if (wordRect == null) break;
                        if (panelRect != null && Rect.intersects(wordRect, panelRect)) break;
                        // The run ends when the horizontal gap exceeds 2.5 times the taller height
                        // or the vertical centers differ by more than 0.6 of it. With heights of
                        // 20, that allows a gap of up to 50 and a center shift of up to 12.
                        if (box != null && (wordRect.left - box.right
                                > Math.max(box.height(), wordRect.height()) * 2.5
                                || Math.abs(wordRect.centerY() - box.centerY())
                                > Math.max(box.height(), wordRect.height()) * 0.6)) break;
                        if (box == null) box = new Rect(wordRect);
                        else box.union(wordRect);
                        if (text.length() > 0) text.append(' ');
                        text.append(word.getText());
                        String candidate = text.toString().trim();
                        // Every matching prefix is added, so "12 min" and "12 min 3 km" can both
                        // appear; the pass below prunes them.
                        if (!candidate.isEmpty()
                                && timeDistancePattern.matcher(candidate).matches()) {
                            candidates.add(new NamedRect(candidate, box));
                        }
                    }
                }
            }
        }
        // A candidate is dropped when another candidate's box contains its box, both have the same
        // time and distance flags, and the other text is longer. "12 min" and "12 min 3 km" both
        // stay because their distance flags differ, and equal-length duplicates also both stay.
        ArrayList<NamedRect> unique = new ArrayList<>();
        for (NamedRect candidate : candidates) {
            boolean duplicate = false;
            for (NamedRect other : candidates) {
                if (other == candidate || !other.rect.contains(candidate.rect)) continue;
                boolean candidateTime = minutesPattern.matcher(candidate.name).find();
                boolean otherTime = minutesPattern.matcher(other.name).find();
                boolean candidateDistance = distancePattern.matcher(candidate.name).find();
                boolean otherDistance = distancePattern.matcher(other.name).find();
                if (candidateTime == otherTime && candidateDistance == otherDistance
                        && other.name.length() > candidate.name.length()) {
                    duplicate = true;
                    break;
                }
            }
            if (!duplicate) unique.add(candidate);
        }
        return unique;
    }

    /**
     * Decomposes accents and strips the marks, lowercases, and collapses whitespace, so "Pedido
     * de Viágem" becomes "pedido de viagem". Leading and trailing spaces are kept.
     */
    public static String normalizeText(String value) {
        return Normalizer.normalize(value, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "")
                .toLowerCase(Locale.ROOT)
                .replaceAll("\\s+", " ");
    }

    // 1 = marcador azul, 2 = marcador verde, 0 = cor indefinida.
    public static int markerColor(Bitmap bitmap, Rect rect) {
        // The box grows on each side by a twelfth of its height, at least 2 px, so the colored
        // pill around the text is included. A 36 px high label grows by 3 px.
        Rect expanded = new Rect(rect);
        expanded.inset(-Math.max(2, rect.height() / 12), -Math.max(2, rect.height() / 12));
        expanded.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        int blue = 0;
        int green = 0;
        int total = 0;
        float[] hsv = new float[3];
        // The step sizes give roughly a 12 by 12 grid of samples whatever the box size, and a step
        // of at least 1.
        int rows = Math.max(1, expanded.height() / 12);
        int columns = Math.max(1, expanded.width() / 12);
        for (int y = expanded.top; y < expanded.bottom; y += rows) {
            for (int x = expanded.left; x < expanded.right; x += columns) {
                Color.colorToHSV(bitmap.getPixel(x, y), hsv);
                total++;
                // Pale or dark pixels, such as white text, still count in total, so they dilute
                // both color shares.
                if (hsv[1] < 0.35f || hsv[2] < 0.35f) continue;
                if (hsv[0] >= 175f && hsv[0] <= 245f) blue++;
                if (hsv[0] >= 65f && hsv[0] <= 165f) green++;
            }
        }
        // A color wins only with more than 22% of all samples and more than twice the other color.
        // With 144 samples, 40 blue and 10 green, 40 exceeds 31.68 and 20, so the result is 1.
        if (blue > total * 0.22 && blue > green * 2) return 1;
        if (green > total * 0.22 && green > blue * 2) return 2;
        return 0;
    }

    /**
     * Looks for the passenger rating in rows strictly between the bounds whose center lies in the
     * left 20% of the image and whose whole text fits ratingPattern with a value from 0 to 5.
     * Different values give null; the same value found again is kept.
     */
    public static Double findRatingValue(final List<NamedRect> lines,
                                         final int minimumTop,
                                         final int maximumBottom,
                                         final int imageWidth) {
        Double found = null;
        for (final NamedRect item : lines) {
            if (item.rect.top <= minimumTop || item.rect.bottom >= maximumBottom) continue;
            if (item.rect.centerX() > imageWidth * 0.20) continue;
            final Matcher matcher = ratingPattern.matcher(item.name);
            if (!matcher.matches()) continue;
            final Double value = parseDecimal(matcher.group(1));
            if (value == null || value < 0 || value > 5) continue;
            // A bare number such as "4.9" counts only with support: a star, the word "nota", a
            // count in parentheses, or a review-count row just below.
            boolean trustedSymbol = item.name.matches(".*[★☆*⭐].*")
                    || normalizeText(item.name).contains("nota")
                    || matcher.group(2) != null;
            for (final NamedRect other : lines) {
                // A supporting row must be centered within 8% of the image width of the rating and
                // start between the rating's bottom and 2.5 times its height below.
                if (other == item || Math.abs(other.rect.centerX() - item.rect.centerX())
                        > imageWidth * 0.08 || other.rect.top < item.rect.bottom
                        || other.rect.top > item.rect.bottom + item.rect.height() * 2.5) {
                    continue;
                }
                if (reviewCountPattern.matcher(other.name).matches()) trustedSymbol = true;
            }
            if (!trustedSymbol) continue;
            if (found != null && Math.abs(found - value) > 0.001) return null;
            found = value;
        }
        return found;
    }

    /**
     * Reads one offer in fixed steps: request and button, button price, blue and green markers,
     * per-km rate and main price, then rating, origin and destination. Any failed step stops there
     * with a message summary. mapCandidates and ratingLines may be null, in which case they are
     * computed from result.
     */
    public static OfferSummary readOffer(OcrResult result,
                                         Bitmap image,
                                         Rect panelRect,
                                         String sourceEventId,
                                         ArrayList<NamedRect> mapCandidates,
                                         ArrayList<NamedRect> ratingLines) {
        ArrayList<NamedRect> lines =
                collectLines(result, panelRect, image.getWidth());
        // Rows are ordered by top, then left, which findPhrase and the diagnostic text rely on.
        lines.sort(Comparator.comparingInt((NamedRect item) ->
                        item.rect.top)
                .thenComparingInt(item -> item.rect.left));
        // The diagnostic holds every row's text, one per line, and is attached as the subtitle of
        // every summary.
        StringBuilder builder = new StringBuilder();
        for (NamedRect line : lines) builder.append(line.name).append('\n');
        String diagnostic = builder.toString();

        OfferSummary summary;
        // Each failure assigns summary and leaves the labeled block. Java's definite-assignment
        // check makes sure every path sets summary before it is read.
        read:
        {
            NamedRect requestLine = null;
            NamedRect buttonLine = null;
            // A phrase found in two rows means two offers were captured. Those failures have
            // pending false and skip the rating lookup.
            for (NamedRect line : lines) {
                String normalized = normalizeText(line.name);
                if (normalized.contains("pedido de viagem")) {
                    if (requestLine != null) {
                        summary = newResult("Mais de um pedido na imagem. Recorte uma única oferta.",
                                diagnostic, false);
                        break read;
                    }
                    requestLine = line;
                }
                if (normalized.contains("aceitar por")) {
                    if (buttonLine != null) {
                        summary = newResult("Mais de um botão de aceite. Recorte uma única oferta.",
                                diagnostic, false);
                        break read;
                    }
                    buttonLine = line;
                }
            }
            // A phrase not found in a single row is searched for across split rows.
            if (requestLine == null) {
                requestLine = findPhrase("pedido de viagem", lines);
            }
            if (buttonLine == null) {
                buttonLine = findPhrase("aceitar por", lines);
            }
            // The request header must sit above the button; otherwise the two are not one offer.
            if (requestLine == null || buttonLine == null
                    || requestLine.rect.top >= buttonLine.rect.top) {
                summary = newResult("Pedido de viagem e botão Aceitar por não foram identificados juntos.",
                        diagnostic, false);
                break read;
            }

            Matcher localPrice = pricePattern.matcher(buttonLine.name);
            // The button text must hold exactly one price; a second price in it discards the
            // value.
            Integer buttonCents = localPrice.find()
                    ? parseCents(localPrice.group(1)) : null;
            if (buttonCents != null && localPrice.find()) buttonCents = null;
            if (buttonCents == null) {
                // Otherwise a price is taken from rows that start at or below the button's top, no
                // more than two button heights below its bottom, and centered within 15% of the
                // image width. Differing prices there are reported as ambiguous.
                for (NamedRect line : lines) {
                    if (line == buttonLine || line.rect.top < buttonLine.rect.top
                            || line.rect.top > buttonLine.rect.bottom + buttonLine.rect.height() * 2
                            || Math.abs(line.rect.centerX() - buttonLine.rect.centerX())
                            > image.getWidth() * 0.15) continue;
                    Matcher match = pricePattern.matcher(line.name);
                    Integer value = match.find() ? parseCents(match.group(1)) : null;
                    if (value != null && match.find()) value = null;
                    if (value == null) continue;
                    if (buttonCents != null && !buttonCents.equals(value)) {
                        summary = newResult("Preço do botão ambíguo.", diagnostic, true);
                        break read;
                    }
                    buttonCents = value;
                }
            }
            if (buttonCents == null || buttonCents <= 0) {
                summary = newResult("Valor do botão de aceite não identificado.", diagnostic, true);
                break read;
            }

            // Candidates passed by the caller are reused as given instead of being collected
            // again.
            ArrayList<NamedRect> iconCandidates = mapCandidates == null
                    ? collectCandidates(result, panelRect, image.getWidth())
                    : mapCandidates;
            MapMarker blueMarker = null;
            MapMarker greenMarker = null;
            for (NamedRect candidate : iconCandidates) {
                // Only labels from one request-row height above the request line down to just
                // above the button are read as map markers.
                if (candidate.rect.top < requestLine.rect.top - requestLine.rect.height()
                        || candidate.rect.bottom >= buttonLine.rect.top) continue;
                Matcher time = minutesPattern.matcher(candidate.name);
                if (!time.find()) continue;
                int minutes = Integer.parseInt(time.group(1));
                // A label must hold exactly one positive minutes value.
                if (minutes <= 0 || time.find()) continue;
                Double distance = parseDistanceKm(candidate.name);
                NamedRect distanceLine = candidate;
                if (distance == null) {
                    // Sem distância no próprio selo: procura logo abaixo uma
                    // distância única com a mesma cor de marcador.
                    NamedRect paired = null;
                    double pairedDistance = 0;
                    // The candidate itself is skipped here by parseDistanceKm, since this branch
                    // runs only when its own label has no distance. Other labels must start
                    // between the candidate's top and 2.8 heights below its bottom, and be
                    // centered within the larger of 8% of the image width or the candidate's
                    // width.
                    for (NamedRect other : iconCandidates) {
                        if (other.rect.top < candidate.rect.top
                                || other.rect.top > candidate.rect.bottom
                                + candidate.rect.height() * 2.8
                                || other.rect.bottom >= buttonLine.rect.top
                                || Math.abs(other.rect.centerX() - candidate.rect.centerX())
                                > Math.max(image.getWidth() * 0.08,
                                candidate.rect.width())) continue;
                        Double value = parseDistanceKm(other.name);
                        if (value != null) {
                            int timeMarker = markerColor(image, candidate.rect);
                            int distanceMarker = markerColor(image, other.rect);
                            // Pairing needs the time label and the distance label to have the same
                            // nonzero marker color.
                            if (timeMarker != 0 && distanceMarker == timeMarker) {
                                if (paired != null) {
                                    if (Rect.intersects(paired.rect, other.rect)
                                            && Math.abs(pairedDistance - value) < 0.001) {
                                        // Dois campos embutidos no mesmo ícone continuam um único
                                        // par distância. Qualquer outro vizinho bloqueia a leitura.
                                        continue;
                                    }
                                    // A second, different neighbour cancels the pairing and stops
                                    // the search, so the time label gets no distance.
                                    paired = null;
                                    break;
                                }
                                paired = other;
                                pairedDistance = value;
                            }
                        }
                    }
                    if (paired != null) {
                        distance = pairedDistance;
                        distanceLine = paired;
                    }
                }
                if (distance == null || distance <= 0) continue;
                // The color is sampled over the union of the time and distance boxes. Markers with
                // color 0 are ignored.
                Rect merged = new Rect(candidate.rect);
                merged.union(distanceLine.rect);
                int color = markerColor(image, merged);
                MapMarker marker = new MapMarker(minutes, distance, merged);
                if (color == 1) {
                    // The same marker found twice (overlapping boxes, same minutes and distance),
                    // e.g. once as a row and once as a word run, is accepted; any other second
                    // marker of the same color fails.
                    if (blueMarker != null && !sameMarker(blueMarker, marker)) {
                        summary = newResult("Mais de um marcador azul de aproximação.", diagnostic, true);
                        break read;
                    }
                    blueMarker = marker;
                } else if (color == 2) {
                    if (greenMarker != null && !sameMarker(greenMarker, marker)) {
                        summary = newResult("Mais de um marcador verde de viagem.", diagnostic, true);
                        break read;
                    }
                    greenMarker = marker;
                }
            }
            if (blueMarker == null || greenMarker == null) {
                summary = newResult("Faltam tempo e distância legíveis nos marcadores azul e verde do mapa.",
                        diagnostic, true);
                break read;
            }

            // The blue marker is the pickup leg and the green one the trip leg. Price and per-km
            // rows must lie below the lower marker and above the button.
            double totalDistance = blueMarker.distanceKm + greenMarker.distanceKm;
            int mapLimit = Math.max(blueMarker.bounds.bottom, greenMarker.bounds.bottom);
            Double requestPerKm = null;
            Integer mainCents = null;
            for (NamedRect line : lines) {
                if (line.rect.top <= mapLimit || line.rect.bottom >= buttonLine.rect.top) continue;
                Matcher perKm = pricePerKmPattern.matcher(line.name);
                // Each per-km value in the band must parse as a positive number and all must agree
                // within 0.001.
                while (perKm.find()) {
                    Double value = parseDecimal(perKm.group(1));
                    if (value == null || value <= 0) {
                        summary = newResult("Valor por km ilegível.", diagnostic, true);
                        break read;
                    }
                    if (requestPerKm != null && Math.abs(requestPerKm - value) > 0.001) {
                        summary = newResult("Valores por km contraditórios.", diagnostic, true);
                        break read;
                    }
                    requestPerKm = value;
                }
                Matcher price = pricePattern.matcher(line.name);
                // Prices not followed by "/km" are main-price readings; all must agree and be
                // positive.
                while (price.find()) {
                    String afterPrice = line.name.substring(price.end()).trim()
                            .toLowerCase(Locale.ROOT);
                    if (afterPrice.startsWith("/km")
                            || line.name.substring(price.end()).trim()
                            .toLowerCase(Locale.ROOT).startsWith("/ km")) continue;
                    Integer value = parseCents(price.group(1));
                    if (value == null || value <= 0) {
                        summary = newResult("Preço principal ilegível.", diagnostic, true);
                        break read;
                    }
                    if (mainCents != null && !mainCents.equals(value)) {
                        summary = newResult("Mais de um preço principal na oferta.", diagnostic, true);
                        break read;
                    }
                    mainCents = value;
                }
            }
            // The main price must equal the button price, which confirms both readings.
            if (mainCents == null || !mainCents.equals(buttonCents)) {
                summary = newResult("O preço principal e o preço do botão não puderam ser confirmados.",
                        diagnostic, true);
                break read;
            }
            if (requestPerKm == null) {
                summary = newResult("R$/km da plataforma não identificado para conferir a distância.",
                        diagnostic, true);
                break read;
            }
            // The price divided by the summed distance must fall within −0.065 to +0.115 of the
            // platform rate. For example, 2500 cents over 2.0 plus 8.0 km gives 2.50 per km; a
            // rate of 2.45 allows 2.385 to 2.565, so it passes. A misread 80 km trip gives about
            // 0.30 and fails.
            double inferredPerKm = (mainCents / 100.0) / totalDistance;
            if (inferredPerKm < requestPerKm - 0.065
                    || inferredPerKm > requestPerKm + 0.115) {
                summary = newResult("Distância e preço por km são incompatíveis. "
                        + "Não corrigimos a vírgula por suposição.", diagnostic, true);
                break read;
            }

            // Rating, origin and destination are searched only in the band between the markers and
            // the button.
            Double rating = findRatingValue(lines, mapLimit,
                    buttonLine.rect.top, image.getWidth());
            String origin = findLabeledText(lines, 'A', mapLimit, buttonLine.rect.top);
            String destination = findLabeledText(lines, 'B', mapLimit, buttonLine.rect.top);
            // The arguments are: cents, total km, total minutes, pickup km, trip km, pickup
            // minutes, trip minutes, rating, source id, platform name, origin, destination.
            OfferData offer = new OfferData(
                    mainCents,
                    totalDistance,
                    blueMarker.minutes + greenMarker.minutes,
                    blueMarker.distanceKm,
                    greenMarker.distanceKm,
                    blueMarker.minutes,
                    greenMarker.minutes,
                    rating,
                    sourceEventId, "inDrive", origin, destination, null);
            // Success also has pending true, so the rating lookup below runs for it as well.
            summary = new OfferSummary(offer,
                    "Leitura espacial inDrive conferida com os preços da oferta.",
                    diagnostic, true);
        }
        // Only the duplicate-request, duplicate-button and not-found-together results have pending
        // false and leave here.
        if (!summary.pending) {
            return summary;
        }

        // Nota procurada entre o pedido e o botão de aceite.
        List<NamedRect> ratingSource = ratingLines == null
                ? collectLines(result, panelRect, image.getWidth())
                : ratingLines;
        // The band defaults to the whole image height. The loop keeps the last row that contains
        // each phrase and uses only whole-row matches, not findPhrase joins.
        int ratingTop = 0;
        int ratingBottom = image.getHeight();
        for (NamedRect line : ratingSource) {
            if (normalizeText(line.name).contains("pedido de viagem")) {
                ratingTop = line.rect.bottom;
            }
            if (normalizeText(line.name).contains("aceitar por")) {
                ratingBottom = line.rect.top;
            }
        }
        Double rating = findRatingValue(ratingSource, ratingTop, ratingBottom, image.getWidth());
        // The rating is stored on the summary separately from the offer, which is where
        // sharedRating reads it in mergeReadings.
        return new OfferSummary(summary.offer, summary.title, summary.subtitle,
                summary.pending, rating);
    }

    /**
     * Combina a leitura preparada e a ampliada. Números divergentes bloqueiam
     * o card; com apenas uma leitura válida, ela só é aceita quando a outra
     * falhou por falta de distância ou de R$/km.
     */
    public static OfferSummary mergeReadings(OfferSummary first, OfferSummary second) {
        // Both diagnostics are kept under headings, so every merged result shows both readings.
        String subtitle = "LEITURA PREPARADA\n" + first.subtitle
                + "\nLEITURA AMPLIADA\n" + second.subtitle;
        OfferData a = first.offer;
        OfferData b = second.offer;
        if (a == null && b == null) {
            // With no offer on either side, both failure titles are reported; the result is
            // pending if either input was.
            return newResult("Leitura 1: " + first.title
                    + "\nLeitura 2: " + second.title,
                    subtitle, first.pending || second.pending);
        }
        if (a == null || b == null) {
            OfferSummary foundOnly = a == null ? second : first;
            OfferSummary missingOnly = a == null ? first : second;
            // These four titles come from readOffer's marker, per-km-missing, per-km-illegible and
            // distance-check failures, all of which come after the button price has been
            // confirmed. Any other failure blocks the card.
            boolean retrySafe = missingOnly.title.startsWith("Faltam tempo e distância")
                    || missingOnly.title.startsWith("Distância e preço por km")
                    || missingOnly.title.startsWith("R$/km da plataforma não identificado")
                    || missingOnly.title.startsWith("Valor por km ilegível");
            if (!retrySafe) {
                return newResult("As duas leituras não confirmaram a mesma oferta. "
                        + "Card bloqueado. " + missingOnly.title, subtitle, true);
            }
            // In the one-sided case, the rating needs both summaries to agree, and origin and
            // destination are dropped.
            Double rating = sharedRating(first, second);
            OfferData foundOffer = foundOnly.offer;
            OfferData partial = new OfferData(
                    foundOffer.valueCents, foundOffer.distanceKm,
                    foundOffer.durationMinutes, foundOffer.pickupDistanceKm,
                    foundOffer.tripDistanceKm, foundOffer.pickupDurationMinutes,
                    foundOffer.tripDurationMinutes, rating,
                    foundOffer.sourceEventId, "inDrive", null, null, null);
            return new OfferSummary(partial,
                    "Métricas recuperadas por leitura com preço e R$/km conferidos. "
                            + (rating == null ? "Nota não confirmada nas duas leituras."
                            : "Nota confirmada nas duas leituras."),
                    subtitle, true);
        }
        // Cents and the minutes per leg must match exactly, and leg distances within 0.001. Totals
        // are sums of those legs, so they are not compared separately.
        if (!a.valueCents.equals(b.valueCents)
                || !a.pickupDurationMinutes.equals(b.pickupDurationMinutes)
                || !a.tripDurationMinutes.equals(b.tripDurationMinutes)
                || Math.abs(a.pickupDistanceKm - b.pickupDistanceKm) > 0.001
                || Math.abs(a.tripDistanceKm - b.tripDistanceKm) > 0.001) {
            return newResult("As duas leituras discordam dos números da oferta. "
                    + "Card bloqueado.", subtitle, true);
        }
        Double rating = sharedRating(first, second);
        // Origin and destination survive only when both readings found the same text.
        String origin = a.origin != null && a.origin.equals(b.origin)
                ? a.origin : null;
        String destination = a.destination != null
                && a.destination.equals(b.destination)
                ? a.destination : null;
        // Values are taken from the second reading, which now matches the first within the
        // tolerances checked above.
        OfferData result = new OfferData(
                b.valueCents,
                b.distanceKm,
                b.durationMinutes,
                b.pickupDistanceKm,
                b.tripDistanceKm,
                b.pickupDurationMinutes,
                b.tripDurationMinutes,
                rating,
                b.sourceEventId, "inDrive", origin, destination, null);
        return new OfferSummary(result,
                rating == null
                        ? "Métricas conferidas. Nota ausente ou sem confirmação nas duas leituras."
                        : "Métricas e nota conferidas nas duas leituras.",
                subtitle, true);
    }

    /**
     * Turns OCR lines into text rows ordered by top, then left. Lines with no box or an empty box,
     * and lines touching panelRect, are skipped. Fragments of the same visual row are merged, and
     * a currency symbol or a "/km" suffix is joined to the price it belongs to.
     */
    public static ArrayList<NamedRect> collectLines(
            OcrResult result, Rect panelRect, int imageWidth) {
        ArrayList<NamedRect> lines = new ArrayList<>();
        for (OcrBlock block : Collections.unmodifiableList(result.blocks)) {
            for (OcrLine line : block.getLines()) {
                if (line.boundingBox == null || line.boundingBox.isEmpty()) continue;
                if (panelRect != null && Rect.intersects(line.boundingBox, panelRect)) continue;
                lines.add(new NamedRect(line.getText().trim(), line.boundingBox));
            }
        }
        lines.sort(Comparator.comparingInt((NamedRect item) ->
                        item.rect.top).thenComparingInt(item -> item.rect.left));

        // Junta fragmentos da mesma linha visual; um rótulo na margem
        // esquerda não se funde ao texto que vem depois dele.
        ArrayList<NamedRect> rows = new ArrayList<>();
        for (NamedRect line : lines) {
            NamedRect previous = rows.isEmpty() ? null : rows.get(rows.size() - 1);
            // Overlap is the shared vertical span in pixels. Separation is the horizontal gap,
            // which is negative when the boxes overlap.
            int overlap = previous == null
                    ? 0
                    : Math.min(previous.rect.bottom, line.rect.bottom)
                    - Math.max(previous.rect.top, line.rect.top);
            int separation = previous == null
                    ? Integer.MAX_VALUE
                    : line.rect.left - previous.rect.right;
            // A row centered in the left 20% is treated as a label, such as "A" or a rating, and
            // is not merged with text that starts past 16% and is centered past 20%.
            boolean label = previous != null
                    && previous.rect.centerX() <= imageWidth * 0.20
                    && line.rect.left > imageWidth * 0.16
                    && line.rect.centerX() > imageWidth * 0.20;
            // Rows merge when they share at least 65% of the smaller height and the gap lies
            // between −30% of the smaller height and 2.5 times the larger one. With heights of 20
            // and 24, that means an overlap of at least 13 and a gap from −6 to 60.
            if (previous != null && overlap >= Math.min(previous.rect.height(),
                            line.rect.height()) * 0.65
                    && !label
                    && separation >= -Math.min(previous.rect.height(),
                    line.rect.height()) * 0.30
                    && separation <= Math.max(previous.rect.height(),
                    line.rect.height()) * 2.50) {
                Rect merged = new Rect(previous.rect);
                merged.union(line.rect);
                rows.set(rows.size() - 1, new NamedRect(
                        previous.name + " " + line.name, merged));
            } else rows.add(line);
        }
        // A merged box can take a smaller left edge from a later line, so the rows are sorted
        // again.
        rows.sort(Comparator.comparingInt((NamedRect item) ->
                        item.rect.top).thenComparingInt(item -> item.rect.left));
        // Reúne "R$" separado do valor e um preço separado de "/km";
        // após uma junção a mesma posição é conferida de novo.
        for (int index = 0; index + 1 < rows.size(); ) {
            NamedRect label = rows.get(index);
            NamedRect value = rows.get(index + 1);
            boolean symbol = label.name.matches("(?i)R\\s*[$S]")
                    && value.name.matches("[0-9]+(?:[.,][0-9]+)*");
            boolean unit = pricePattern.matcher(label.name).find()
                    && value.name.matches("(?i)/\\s*km");
            // The second row must start within 1.5 times the taller height below the first row's
            // bottom, and the centers must be within the wider width of each other.
            if ((symbol || unit)
                    && value.rect.top <= label.rect.bottom
                    + Math.max(label.rect.height(), value.rect.height()) * 1.5
                    && Math.abs(value.rect.centerX() - label.rect.centerX())
                    <= Math.max(label.rect.width(), value.rect.width())) {
                Rect merged = new Rect(label.rect);
                merged.union(value.rect);
                rows.set(index, new NamedRect(label.name + " " + value.name, merged));
                rows.remove(index + 1);
            } else index++;
        }
        return rows;
    }

    /**
     * Two markers are the same when their boxes overlap, their minutes are equal and their
     * distances differ by less than 0.001.
     */
    public static boolean sameMarker(MapMarker first, MapMarker second) {
        return Rect.intersects(first.bounds, second.bounds)
                && first.minutes == second.minutes
                && Math.abs(first.distanceKm - second.distanceKm) < 0.001;
    }
}
