/*
 * Reads offer cards from OCR output. extractOfferText turns the OCR blocks into positioned
 * TextLine objects, finds the price line and the accept button that bound the card, and joins the
 * lines inside that box into an OcrResult. isUberRateMatch checks an offer's value against the
 * per-km rate found in such text. i scales horizontal tolerances and i2 vertical ones.
 */
package app.overlay;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ocr.OcrBlock;
import ocr.OcrLine;
import ocr.PipelineInput;
import reading.OcrResult;
import app.task.OcrElement;

public abstract class UberOfferParser {
    /**
     * Group 1 holds the rate with either separator, so "R$ 1,50/km" and "R$1.5 / km" both parse to
     * 1.5 once the comma is replaced.
     */
    public static final Pattern perKmRatePattern = Pattern.compile("(?i)R\\$\\s*([0-9]+(?:[.,][0-9]{1,2})?)\\s*/\\s*km");
    public static final Pattern amountPattern = Pattern.compile("(?i)R\\$\\s*[0-9.,]+");
    /**
     * This pattern is applied to trimmed text, so only a line that begins with an accept word
     * counts as the button.
     */
    public static final Pattern acceptButtonPattern = Pattern.compile("(?i)^(?:aceitar|aceite|selecionar|accept)\\b");
    public static final Pattern durationPattern = Pattern.compile("(?i)[0-9]+\\s*(?:min|mins|minutos?)\\b");

    /**
     * For Uber, checks that the offer value agrees with the per-km rate times the total distance.
     */
    public static boolean isUberRateMatch(String str, OcrResult ocrResult, OfferData offerData) {
        // Only "Uber", in any letter case, is checked. Other platforms, a null offer, a missing
        // rate, and a missing or non-positive distance all pass.
        if ("Uber".equalsIgnoreCase(str) && offerData != null) {
            Matcher matcher = perKmRatePattern.matcher(ocrResult.text);
            Double totalDistanceKm = offerData.totalDistanceKm();
            if (matcher.find() && totalDistanceKm != null && !(totalDistanceKm.doubleValue() <= 0.0d)) {
                Integer num = offerData.valueCents;
                // An offer without a value has nothing to compare against, so it passes.
                if (num == null) {
                    return true;
                }
                try {
                    double parseDouble = Double.parseDouble(matcher.group(1).replace(',', '.')) * 100.0d;
                    // The tolerance in cents is max(10, half the km plus a tenth of the rate). For
                    // example, R$ 1,50/km over 10 km expects 1500 and allows max(10, 5 + 15) = 20,
                    // so 1510 passes and 1530 fails.
                    return Math.abs(((double) num.intValue()) - (totalDistanceKm.doubleValue() * parseDouble)) <= Math.max(10.0d, (totalDistanceKm.doubleValue() * 0.5d) + (0.1d * parseDouble));
                } catch (NumberFormatException unused) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Collects the OCR lines of the offer card outside {@code rect}. The card starts at the price
     * above the per-km rate, or else at a price above a duration line before the accept button,
     * and ends at the accept button. The flag tells whether both price and button were found.
     */
    public static OcrResult extractOfferText(PipelineInput pipelineInput, Rect rect, int i, int i2) {
        ArrayList arrayList = new ArrayList();
        Iterator it = Collections.unmodifiableList(pipelineInput.blocks).iterator();
        while (it.hasNext()) {
            OcrBlock ocrBlock = (OcrBlock) it.next();
            Iterator lineIterator = ocrBlock.getLines().iterator();
            while (lineIterator.hasNext()) {
                OcrElement ocrLine = (OcrLine) lineIterator.next();
                Rect rect2 = (Rect) ocrLine.bounds;
                // Lines without bounds are dropped, and so are lines that overlap rect; a null
                // rect keeps every line that has bounds.
                if (rect2 != null && (rect == null || !Rect.intersects(rect2, rect))) {
                    arrayList.add(new TextLine(ocrLine.getText(), rect2.left, rect2.top, rect2.right, rect2.bottom));
                }
            }
        }
        // The later loops take the first qualifying line in this order, so the order settles ties.
        arrayList.sort(Comparator.comparingInt(new SortKeyExtractor(7)).thenComparingInt(new SortKeyExtractor(8)));
        Iterator it2 = arrayList.iterator();
        int i4 = Integer.MAX_VALUE;
        TextLine textLine = null;
        TextLine textLine2 = null;
        while (it2.hasNext()) {
            TextLine textLine3 = (TextLine) it2.next();
            // For each rate line, every price-like line that is not a rate, bonus or "inclu" line
            // is scored by its gap above that rate line.
            if (perKmRatePattern.matcher(textLine3.text).find()) {
                Iterator it3 = arrayList.iterator();
                while (it3.hasNext()) {
                    TextLine textLine4 = (TextLine) it3.next();
                    if (amountPattern.matcher(textLine4.text).find()) {
                        String str2 = textLine4.text;
                        if (!perKmRatePattern.matcher(str2).find() && !str2.matches(".*\\+\\s*R\\$.*") && !str2.toLowerCase(Locale.ROOT).contains("inclu")) {
                            int i5 = textLine3.top - textLine4.bottom;
                            // The gap may range from -8 px (overlap) up to max(48, 15% of i2), and
                            // the left edges must lie within max(64, 20% of i), which is 216 px
                            // when i is 1080.
                            if (i5 >= -8 && i5 <= Math.max(48.0d, i2 * 0.15d) && Math.abs(textLine4.left - textLine3.left) <= Math.max(64.0d, i * 0.2d)) {
                                int max = Math.max(0, i5);
                                // Negative gaps clamp to 0, and the strict comparison keeps the
                                // first of several equally close pairs, together with its rate
                                // line.
                                if (max < i4) {
                                    textLine = textLine4;
                                    i4 = max;
                                    textLine2 = textLine3;
                                }
                            }
                        }
                    }
                }
            }
        }
        Pattern pattern = acceptButtonPattern;
        TextLine textLine5 = null;
        // The duration line must lie between the price and the button and be aligned within the
        // same horizontal allowance as the price.
        if (textLine == null) {
            Iterator it4 = arrayList.iterator();
            TextLine textLine6 = null;
            while (it4.hasNext()) {
                TextLine textLine7 = (TextLine) it4.next();
                if (pattern.matcher(textLine7.text.trim()).find()) {
                    Iterator it5 = arrayList.iterator();
                    while (it5.hasNext()) {
                        TextLine textLine8 = (TextLine) it5.next();
                        String lowerCase = textLine8.text.toLowerCase(Locale.ROOT);
                        String str3 = textLine8.text;
                        // This step also drops lines containing saldo, meta or recompensa. Among
                        // qualifying prices the lowest one on screen wins, because each new
                        // candidate must start below the current one.
                        if (amountPattern.matcher(str3).find() && !perKmRatePattern.matcher(str3).find() && !str3.matches(".*\\+\\s*R\\$.*") && !lowerCase.matches(".*(?:inclu|saldo|meta|recompensa).*") && textLine7.top > textLine8.bottom && (textLine == null || textLine8.top > textLine.top)) {
                            Iterator it6 = arrayList.iterator();
                            while (true) {
                                if (it6.hasNext()) {
                                    TextLine textLine9 = (TextLine) it6.next();
                                    if (textLine9.top >= textLine8.bottom && textLine9.bottom < textLine7.top && durationPattern.matcher(textLine9.text).find() && Math.abs(textLine9.left - textLine8.left) <= Math.max(64.0d, i * 0.2d)) {
                                        textLine = textLine8;
                                        textLine6 = textLine7;
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // The fallback button, if any, bounds the card unless the search below finds another
            // button.
            textLine5 = textLine6;
        }
        if (textLine != null) {
            Iterator it7 = arrayList.iterator();
            while (it7.hasNext()) {
                TextLine textLine10 = (TextLine) it7.next();
                // The button is the first accept line below the rate line, or below the price when
                // no rate line was paired, that overlaps the price horizontally or starts within
                // 35% of i to its right.
                if (textLine10.top > (textLine2 == null ? textLine.bottom : textLine2.bottom) && pattern.matcher(textLine10.text.trim()).find() && textLine10.right >= textLine.left && textLine10.left <= textLine.right + (i * 0.35d)) {
                    textLine5 = textLine10;
                    break;
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        Iterator it8 = arrayList.iterator();
        while (it8.hasNext()) {
            TextLine textLine11 = (TextLine) it8.next();
            // With a price, a line is left out if it lies more than 4 px above the price, starts
            // left of it by more than max(32, 8% of i), or falls below or right of a found button;
            // without a price, every line is kept.
            if (textLine != null) {
                if (textLine11.top < textLine.top - 4) {
                    continue;
                } else if (textLine11.left < textLine.left - Math.max(32.0d, i * 0.08d)) {
                    continue;
                } else if (textLine5 != null && (textLine11.top > textLine5.bottom || textLine11.left > textLine5.right)) {
                    continue;
                }
            }
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(textLine11.text);
        }
        return new OcrResult(sb.toString(), (textLine == null || textLine5 == null) ? false : true);
    }
}
