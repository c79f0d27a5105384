/*
 * Paints an offer card directly on a Canvas. The card has a header with a brand badge, the price
 * and time and distance stats, then a metrics area with one column per metricKeys entry, or one
 * stacked row in compact mode, and finally a status chip centered over the bottom edge. The public
 * fields are read at draw time. setFocus attaches stop data, rebuilds the accessibility text and
 * requests layout. headerHeight and listHeight size the card for both onMeasure and onDraw, and
 * the sizes grow with fontScale.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import br.com.obrevex.copilot.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public final class OfferCardView extends View {

    /**
     * Shared by all measuring and drawing: measureText leaves its typeface and text size set, and
     * drawFittedText draws with them.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public final RectF bounds = new RectF();

    public final Typeface baseTypeface;

    public final HashMap<Integer, Typeface> typefaceCache = new HashMap<>();

    /**
     * Uses the pt-BR format with exactly two fraction digits, set in the constructor, so 1234.5
     * prints as "1.234,50".
     */
    public final NumberFormat numberFormat = NumberFormat.getNumberInstance(new Locale("pt", "BR"));

    public final ArrayList<Integer> metricKeys = new ArrayList<>(4);
    public boolean compact;
    public MetricData offer;
    public ParsedStops focus;
    public boolean dark;
    /**
     * Card background opacity in percent; onDraw maps 100 to alpha 255 and 40 to 102.
     */
    public int opacity = 100;

    public OfferCardView(Context context) {
        super(context);
        baseTypeface = context.getResources().getFont(R.font.inter);
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setMaximumFractionDigits(2);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    /**
     * Keys 1, 2, 4 and 8 have their own labels; every other key, 16 included, gets the percentage
     * profit label.
     */
    public static String metricLabel(int key) {
        return key == 1
                ? "R$/km"
                : key == 2
                ? "R$/hora"
                : key == 4
                ? "Nota"
                : key == 8
                ? "Lucro est."
                : "Lucro est. %";
    }

    /**
     * good, bad and attention or warning each get a fixed color; null or any other string,
     * including the "empty" marker for missing values, gets the fallback color.
     */
    public static int statusColor(String status) {
        return "good".equals(status)
                ? Color.rgb(0x00, 0xe6, 0x5c)
                : "bad".equals(status)
                ? Color.rgb(0xf5, 0x22, 0x2d)
                : "attention".equals(status) || "warning".equals(status)
                ? Color.rgb(0xff, 0xc4, 0x00)
                : Color.rgb(0x72, 0x79, 0x80);
    }

    /**
     * Text for the bottom chip: the area category when focus has stops, then "ACEITAR" for good,
     * "RUIM" for bad, else the upper-cased detail or "Aguardando" when detail is null.
     */
    public String headline() {
        if (focus != null && !focus.stops.isEmpty()) return CopilotHelper.getAreaCategory(focus);
        if ("good".equals(offer.status)) return "ACEITAR";
        if ("bad".equals(offer.status)) return "RUIM";
        return offer.detail == null ? "Aguardando" : offer.detail.toUpperCase(new Locale("pt", "BR"));
    }

    public int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * Pixel height of the header above the metrics, shared by onMeasure and onDraw; both reach it
     * only with a non-null offer.
     */
    public int headerHeight(int width) {
        if (compact) {
            return dp((formatFocusTime().isEmpty() ? 66 : 85) * fontScale());
        }

        String amount = offer.level == null
                ? "—"
                : numberFormat.format(offer.level / 100.0);
        float prefixWidth = measureText("R$", 14, 800) + dp(3);
        // Matches onDraw's non-compact price width: the prefix plus the amount text, capped at 32%
        // of the width. Amounts longer than seven characters, such as 123456 cents shown as
        // "1.234,56", are measured at 16 instead of 18.
        float amountWidth = prefixWidth + Math.min(
                measureText(amount, offer.level != null && amount.length() > 7 ? 16 : 18, 800),
                width * 0.32f
        );
        // 73 dp is what onDraw spends outside the price and stats: a 12 dp left margin, the 28 dp
        // badge, an 8 dp gap, 13 dp after the price and a 12 dp right margin.
        float availableStatsWidth = width - dp(73) - amountWidth;
        // The focus time wraps to a second line when it doesn't fit beside the stats.
        boolean wraps = !formatFocusTime().isEmpty()
                && measureText(formatStats() + " · " + formatFocusTime(), 14, 750) > availableStatsWidth;

        return dp((wraps ? 62 : 44) * fontScale());
    }

    /**
     * Returns the width in pixels after multiplying sizeDp by scaledDensity, so the user's font
     * size applies. The paint keeps this typeface and size afterwards, and drawFittedText depends
     * on that.
     */
    public float measureText(String text, float sizeDp, int weight) {
        Typeface typeface = typefaceCache.get(weight);

        if (typeface == null) {
            TextView metricsView = new TextView(getContext());
            // From API 28 the exact weight is applied; older versions only distinguish bold, used
            // for weights of 600 and up.
            metricsView.setTypeface(Build.VERSION.SDK_INT >= 28
                    ? Typeface.create(baseTypeface, weight, false)
                    : Typeface.create(baseTypeface, weight >= 600 ? Typeface.BOLD : Typeface.NORMAL));
            metricsView.setFontVariationSettings("'wght' " + weight);
            typeface = metricsView.getTypeface();
            typefaceCache.put(weight, typeface);
        }

        paint.setTypeface(typeface);
        paint.setTextSize(sizeDp * getResources().getDisplayMetrics().scaledDensity);

        return paint.measureText(text);
    }

    public int listHeight() {
        // Compact mode stacks 41 dp rows after 18 dp of padding and counts at least one row, so 3
        // keys give 18 + 123 = 141 dp before fontScale. The wide layout uses a fixed 75 dp.
        float height = compact ? 18 + Math.max(1, metricKeys.size()) * 41 : 75;
        return dp(height * fontScale());
    }

    /**
     * Returns "—" when there is no offer or the field is null. Key 4 formats ratio and key 16
     * appends a percent sign to width. Every other key divides cents by 100, so key 1 with total
     * 1234 shows "12,34".
     */
    public String metricValue(int key) {
        if (offer == null) return "—";
        return key == 4
                ? offer.ratio == null ? "—" : numberFormat.format(offer.ratio)
                : key == 16
                ? offer.width == null ? "—" : offer.width + "%"
                : (key == 1
                ? offer.total
                : key == 2
                ? offer.count
                : offer.height) == null
                ? "—"
                : numberFormat.format((key == 1
                ? offer.total
                : key == 2
                ? offer.count
                : offer.height) / 100.0);
    }

    public float fontScale() {
        // Font scale relative to display scale, never below 1: density 2.0 with scaledDensity 2.6
        // gives 1.3.
        return Math.max(1f, getResources().getDisplayMetrics().scaledDensity / getResources().getDisplayMetrics().density);
    }

    /**
     * Rebuilds the accessibility text from the offer's brand, detail and metrics, then adds the
     * area category and stop count when present. Layout is requested because the header height
     * depends on the focus time.
     */
    public void setFocus(ParsedStops focus) {
        this.focus = focus;
        StringBuilder description = new StringBuilder("Card do Copiloto. ");

        if (offer != null) {
            description.append(offer.brand)
                    .append(". ")
                    .append(offer.detail)
                    .append(". ");

            for (int key : metricKeys)
                description.append(metricLabel(key))
                        .append(": ")
                        .append(metricValue(key))
                        .append(". ");
        }

        if (focus != null && !focus.stops.isEmpty())
            description.append(CopilotHelper.getAreaCategory(focus)).append(". ");

        if (focus != null && focus.count != null)
            description.append(StopCountParser.formatStopCount(focus.count));

        setContentDescription(description.toString());
        requestLayout();
        invalidate();
    }

    public String formatFocusTime() {
        return StopCountParser.formatStopCount(focus == null ? null : focus.count);
    }

    /**
     * Draws one line of text with its baseline at y. Text wider than maximumWidth is shrunk in
     * proportion, so 200 px of text in 150 px is drawn at 75% size. A width of zero or less draws
     * nothing.
     */
    public void drawFittedText(
            Canvas canvas,
            String text,
            float x,
            float y,
            float maximumWidth,
            float sizeDp,
            int weight,
            int color
    ) {
        if (maximumWidth <= 0) return;

        float width = measureText(text, sizeDp, weight);

        if (width > maximumWidth) paint.setTextSize(paint.getTextSize() * maximumWidth / width);

        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(text, x, y, paint);
    }

    /**
     * Builds a summary such as "15 min · 12,3 km", keeping at most one fraction digit for
     * distance. A null or non-positive position or threshold shows as a dash. Expects offer to be
     * non-null.
     */
    public String formatStats() {
        String distance = "—";

        if (offer.threshold != null && !(offer.threshold <= 0)) {
            NumberFormat distanceFormat = NumberFormat.getNumberInstance(new Locale("pt", "BR"));
            distanceFormat.setMaximumFractionDigits(1);
            distance = distanceFormat.format(offer.threshold);
        }

        return (offer.position == null || offer.position <= 0 ? "—" : offer.position)
                + " min · "
                + distance
                + " km";
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (offer == null) return;

        int width = getWidth();
        int header = headerHeight(getWidth());
        int height = header + listHeight();

        int valueColor = dark ? Color.rgb(3, 8, 7) : Color.WHITE;
        int secondary = dark ? Color.rgb(85, 94, 107) : Color.rgb(193, 200, 208);
        int card = dark ? Color.WHITE : Color.rgb(14, 17, 20);
        int status = statusColor(offer.status);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(card);
        paint.setAlpha(Math.round(opacity * 2.55f));
        bounds.set(0, 0, width, height);
        canvas.drawRoundRect(bounds, dp(18), dp(18), paint);
        paint.setAlpha(255);

        Path cutout = new Path();
        // The even-odd fill paints only between the outer and the inset rectangle, giving a 9 dp
        // status-colored frame around the metrics while the inside keeps the card background.
        cutout.setFillType(Path.FillType.EVEN_ODD);
        bounds.set(0, header, width, height);
        cutout.addRoundRect(bounds, dp(18), dp(18), Path.Direction.CW);
        bounds.set(dp(9), header + dp(9), width - dp(9), height - dp(9));
        cutout.addRoundRect(bounds, dp(10), dp(10), Path.Direction.CW);
        paint.setColor(status);
        canvas.drawPath(cutout, paint);

        float badge = dp(compact ? 22 : 28);
        float x = dp(12), y = dp(8);
        paint.setColor(Color.BLACK);
        bounds.set(x, y, x + badge, y + badge);
        canvas.drawRoundRect(bounds, dp(6), dp(6), paint);

        String brand = offer.brand;

        // Brands containing known substrings are replaced by a short fixed label that fits the
        // badge; anything else is drawn as given and shrunk to fit.
        if (brand.toLowerCase(Locale.ROOT).contains("uber")) brand = "Uber";
        else if (brand.contains("99")) brand = "99";
        else if (brand.toLowerCase(Locale.ROOT).contains("ind")) brand = "inDrive";

        drawFittedText(canvas, brand, x + dp(3), y + badge * .53f, badge - dp(6), compact ? 7 : 9, 800, Color.WHITE);
        drawFittedText(canvas, "→", x + dp(3), y + badge * .9f, badge - dp(6), 10, 700, Color.WHITE);

        String level = offer.level == null ? "—" : numberFormat.format(offer.level / 100.0);
        float price = offer.level != null && numberFormat.format(offer.level / 100.0).length() > 7 ? 16 : 18;
        float separator = x + badge + dp(8);
        float prefixWidth = measureText("R$", 14, 800) + dp(3);
        float priceWidth = compact
                ? width - separator - dp(12)
                : prefixWidth + Math.min(measureText(level, price, 800), width * .32f);
        drawFittedText(canvas, "R$", separator, dp(29) * fontScale(), prefixWidth, 14, 800, valueColor);
        drawFittedText(
                canvas,
                level,
                separator + prefixWidth,
                dp(29) * fontScale(),
                priceWidth - prefixWidth,
                price,
                800,
                valueColor
        );

        float statsStart = compact ? x : separator + priceWidth + dp(13);
        float statsWidth = width - statsStart - dp(12);

        if (!compact) {
            paint.setColor(dark ? 0xffd4d9df : 0xff434b54);
            paint.setStrokeWidth(dp(1));
            canvas.drawLine(statsStart - dp(6), dp(9), statsStart - dp(6), header - dp(10), paint);
        }

        float details = compact ? dp(49) : dp(28);
        String stats = formatStats() + (formatFocusTime().isEmpty() ? "" : " · " + formatFocusTime());
        // Stats and focus time share one line when they fit. Otherwise the focus time drops 18 dp
        // lower, into the taller header that headerHeight reserved.
        boolean oneLine = measureText(stats, compact ? 13 : 14, 750) <= statsWidth;
        drawFittedText(
                canvas,
                oneLine ? stats : formatStats(),
                statsStart,
                details * fontScale(),
                statsWidth,
                compact ? 13 : 14,
                750,
                secondary
        );

        if (!oneLine && !formatFocusTime().isEmpty()) drawFittedText(
                canvas,
                formatFocusTime(),
                statsStart,
                (details + dp(18)) * fontScale(),
                statsWidth,
                compact ? 13 : 14,
                750,
                secondary
        );

        float left = dp(16);
        float gap = dp(7);
        float cardWidth = width - dp(32);
        float[] columnWidths = new float[metricKeys.size()];
        float totalWeight = 0;

        // The widths below are weights: the wider of the value at 28 and the label at 8, plus 12
        // dp. With weights of 100 and 300 px on an 800 px card, the columns get 200 and 600 px.
        for (int index = 0; index < metricKeys.size(); index++) {
            int key = metricKeys.get(index);
            // Each column gets a share of the card width proportional to its widest text.
            float dataWidth = Math.max(measureText(metricValue(key), 28, 800), measureText(metricLabel(key), 8, 500)) + dp(12);
            columnWidths[index] = dataWidth;
            totalWeight += dataWidth;
        }

        float consumedWidth = 0;

        for (int index = 0; index < metricKeys.size(); index++) {
            int key = metricKeys.get(index);
            float itemWidth = cardWidth * columnWidths[index] / totalWeight;
            float itemLeft = compact ? dp(16) : left + consumedWidth;
            consumedWidth += itemWidth;
            float top = header + dp(compact ? 16 + index * 41 : 17) * fontScale();
            float displayWidth = compact ? cardWidth : itemWidth;

            if (index > 0) {
                paint.setColor(dark ? 0xffd4d9df : 0xff434b54);
                paint.setStrokeWidth(dp(1));

                if (compact) {
                    canvas.drawLine(dp(16), top - dp(4), width - dp(16), top - dp(4), paint);
                } else {
                    canvas.drawLine(itemLeft - dp(3), header + dp(16), itemLeft - dp(3), height - dp(16), paint);
                }
            }

            drawFittedText(canvas, metricLabel(key), itemLeft + gap, top + dp(10) * fontScale(), compact ? displayWidth * .43f : displayWidth - dp(13), 8, 500, secondary);

            String value = metricValue(key);
            // The accent bar takes its color from a per-metric status field. Missing values use
            // "empty", which falls to the fallback color, and keys other than 1, 2 and 4 use the
            // overall offer status.
            String valueStatus = "—".equals(value)
                    ? "empty"
                    : key == 1
                    ? offer.subtitle
                    : key == 2
                    ? offer.title
                    : key == 4
                    ? offer.label
                    : offer.status;

            paint.setColor(statusColor(valueStatus));
            bounds.set(itemLeft, top + (compact ? dp(6) : dp(20) * fontScale()), itemLeft + dp(3), top + (compact ? dp(30) : dp(47)) * fontScale());
            canvas.drawRoundRect(bounds, dp(2), dp(2), paint);

            // Compact rows put the label in the left 43% and start the value at 45%, giving it the
            // remaining 55%.
            if (compact) drawFittedText(
                    canvas,
                    value,
                    itemLeft + displayWidth * .45f,
                    top + dp(28) * fontScale(),
                    displayWidth * .55f,
                    24,
                    800,
                    valueColor
            );
            else drawFittedText(
                    canvas,
                    value,
                    itemLeft + gap,
                    top + dp(40) * fontScale(),
                    displayWidth - dp(12),
                    28,
                    800,
                    valueColor
            );
        }

        // When focus has stops, the chip uses a fixed color instead of the status color and a
        // white label. Otherwise the label is white except for good, attention and warning offers.
        boolean farmArea = focus != null && !focus.stops.isEmpty();
        int chip = farmArea ? 0xfff5222d : status;
        int label = farmArea || !("good".equals(offer.status) || "attention".equals(offer.status) || "warning".equals(offer.status)) ? Color.WHITE : 0xff07160c;
        float chipWidth = Math.min(width - dp(24), Math.max(dp(150), measureText(headline(), 14, 800) + dp(52)));
        float chipLeft = (width - chipWidth) / 2;
        // The chip starts 8 dp above the card bottom, so it straddles the edge and extends into
        // the extra height onMeasure adds.
        float chipTop = height - dp(8);
        float chipHeight = dp(30) * fontScale();

        paint.setColor(chip);
        bounds.set(chipLeft, chipTop, chipLeft + chipWidth, chipTop + chipHeight);
        canvas.drawRoundRect(bounds, dp(8), dp(8), paint);

        Drawable icon = getResources().getDrawable(farmArea ? "MERCADO".equals(headline()) ? R.drawable.store_24px : R.drawable.pin_drop_24px : "bad".equals(offer.status) ? R.drawable.error_24px : "attention".equals(offer.status) ? R.drawable.pin_drop_24px : R.drawable.check_circle_24px, getContext().getTheme()).mutate();
        icon.setTint(label);

        float chipContentWidth = Math.min(chipWidth - dp(16), measureText(headline(), 14, 800) + dp(26));
        float iconLeft = chipLeft + (chipWidth - chipContentWidth) / 2;
        icon.setBounds(Math.round(iconLeft), Math.round(chipTop + (chipHeight - dp(18)) / 2), Math.round(iconLeft) + dp(18), Math.round(chipTop + (chipHeight - dp(18)) / 2) + dp(18));
        icon.draw(canvas);
        drawFittedText(canvas, headline(), iconLeft + dp(25), chipTop + chipHeight / 2 + dp(5) * fontScale(), chipWidth - dp(44), 14, 800, label);
    }

    /**
     * Without an offer the height is a fixed 128 dp. The header height uses the resolved width, or
     * 158 or 332 dp when that is zero. The preferred width passed to resolveSize is always 158
     * or 332 dp.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(dp(compact ? 158 : 332), widthMeasureSpec);
        if (width <= 0) width = dp(compact ? 158 : 332);
        // Adds the chip height, 30 dp scaled by fontScale, minus the 8 dp by which it overlaps the
        // card, below the header and metrics.
        int height = offer == null ? dp(128) : headerHeight(width) + listHeight() + dp(30 * fontScale()) - dp(8);

        setMeasuredDimension(
                resolveSize(dp(compact ? 158 : 332), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec)
        );
    }

}
