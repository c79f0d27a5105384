/*
 * Matches a parsed offer against the OCR layout. All block lines are gathered, the per-km rate
 * lines are found, and each rate line is compared with every other line that prints a plain price
 * equal to valueCents. A match also needs the price to sit near the rate line in position. i
 * scales the horizontal tolerance and i2 the vertical one.
 */
package app.overlay;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ocr.OcrBlock;
import ocr.OcrLine;
import ocr.PipelineInput;
import app.task.OcrElement;

public abstract class UberOfferDetector {

    /**
     * Flag 2 is CASE_INSENSITIVE; group 1 captures the digits after R$, with dots and an optional
     * comma decimal, as in 1.234,56.
     */
    public static final Pattern priceAmountPattern = Pattern.compile("R\\$\\s*([0-9.]*[0-9](?:,[0-9]{1,2})?|[0-9]+(?:\\.[0-9]{1,2})?)", 2);
    /**
     * Matches rate text such as "R$ 1,50 por km", "R$ 1,50 por quilômetro" or "R$ 1,50/km".
     */
    public static final Pattern perKmRatePattern = Pattern.compile("R\\$\\s*[0-9.]+(?:,[0-9]{1,2})?\\s*(?:por\\s*(?:km|quil[oô]metro)|/\\s*km)", 2);
    /**
     * Marks bonus amounts such as "+ R$ 5,00" so that they are not taken for the offer price.
     */
    public static final Pattern bonusPattern = Pattern.compile("\\+\\s*R\\$", 2);

    /**
     * For Uber, checks that the offer value is printed as a price close to a per-km rate line.
     * Other platforms, missing OCR input, a missing value and screens without a rate line pass.
     */
    public static boolean checkUberPriceConsistency(String str, PipelineInput pipelineInput, OfferData offerData, int i, int i2) {
        // The platform string is trimmed and lowercased, so " Uber " qualifies too.
        if ("uber".equals(str == null ? "" : str.trim().toLowerCase(Locale.ROOT)) && pipelineInput != null) {
            Integer num = offerData.valueCents;
            if (num != null) {
                ArrayList arrayList = new ArrayList();
                Iterator it = Collections.unmodifiableList(pipelineInput.blocks).iterator();
                while (it.hasNext()) {
                    OcrBlock ocrBlock = (OcrBlock) it.next();
                    arrayList.addAll(ocrBlock.getLines());
                }
                ArrayList arrayList2 = new ArrayList();
                for (Object item : arrayList) {
                    OcrElement ocrLine = (OcrLine) item;
                    if (ocrLine != null && perKmRatePattern.matcher(ocrLine.getText()).find()) {
                        arrayList2.add(ocrLine);
                    }
                }
                if (arrayList2.isEmpty()) {
                    return true;
                }
                for (Object rateItem : arrayList2) {
                    OcrElement rateLine = (OcrLine) rateItem;
                    Rect rateBounds = (Rect) rateLine.bounds;
                    if (rateBounds == null) {
                        // A rate line without bounds cannot anchor the position test, so it is
                        // skipped.
                        continue;
                    }
                    for (Object item : arrayList) {
                        OcrElement ocrElement = (OcrLine) item;
                        if (ocrElement != null && ocrElement != rateLine) {
                            String text = ocrElement.getText();
                            // Candidate lines exclude other rate lines, bonus lines and any line
                            // containing "inclu".
                            if (!perKmRatePattern.matcher(text).find() && !bonusPattern.matcher(text).find() && !text.toLowerCase(Locale.ROOT).contains("inclu")) {
                                Matcher matcher = priceAmountPattern.matcher(text);
                                // Every amount on a line is tried, so a line with two prices can
                                // match on its second one.
                                while (matcher.find()) {
                                    String group = matcher.group(1);
                                    Integer amountCents = null;
                                    if (group != null) {
                                        try {
                                            // Brazilian format, read as the notification parser reads it: "1.234" is 123400.
                                            amountCents = OfferParser.parsePriceCents(group);
                                        } catch (NumberFormatException unused) {
                                            // not a number; treated as no amount
                                        }
                                    }
                                    if (num.equals(amountCents)) {
                                        Rect bounds = (Rect) ocrElement.bounds;
                                        if (bounds != null) {
                                            // With i2 = 2000 the gap from the price's bottom to
                                            // the rate line's top may be up to max(48, 300) = 300
                                            // px. Overlap counts as a zero gap, but a price that
                                            // starts below the rate line's bottom is rejected.
                                            if (bounds.top <= rateBounds.bottom && Math.max(0, rateBounds.top - bounds.bottom) <= Math.max(48, (int) Math.round(i2 * 0.15d))) {
                                                // With i = 1080 the left edges may differ by up to
                                                // max(64, 216) = 216 px; on small inputs the 48 px
                                                // and 64 px floors apply.
                                                int max = Math.max(64, (int) Math.round(i * 0.2d));
                                                if (Math.abs(bounds.left - rateBounds.left) <= max) {
                                                    return true;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Rate lines exist, but no matching price sat near any of them, so the value
                // counts as inconsistent.
                return false;
            }
        }
        return true;
    }
}
