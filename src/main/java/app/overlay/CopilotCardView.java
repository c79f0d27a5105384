/*
 * Builds and updates an overlay card that shows one ride's price, per-metric values with colored
 * indicators, a status chip, a platform badge and a subtitle with duration, distance and stop
 * count. bind is the entry point. It either hands the data to an OfferCardView ("integrated"
 * appearance) or fills the classic layout. For the classic layout, applyLayout rebuilds the view
 * tree for the orientation and the enabled metrics, setStatus and updateStatus drive the chip, and
 * setValue stores each metric's text and state. applyColors and updateValueBackgrounds then
 * repaint from the fields they share. onMeasure measures twice so that every visible value ends up
 * at one common text size.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import br.com.obrevex.copilot.R;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.camera.StringUtils;
import card.AppearanceModel;
import typography.FontWeights;

import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The card is a vertical LinearLayout holding alertBox above root. root is a FrameLayout that
 * layers body (the header row plus the values frame), a bottom accent bar and the status chip
 * pinned at its top-left. The chip overlaps the top of body, so body is pushed down by a top
 * margin.
 */
public final class CopilotCardView extends LinearLayout {
    /**
     * GOOD, BAD, WARNING and NEUTRAL are the four results colorForState can return. TEXT and MUTED
     * are used on the dark card, and the DARK_ pair is used when darkMode is set.
     */
    public final int GOOD = Color.rgb(0, 230, 92), BAD = Color.rgb(245, 34, 45),
            WARNING = Color.rgb(255, 196, 0), NEUTRAL = Color.rgb(114, 121, 128),
            TEXT = Color.rgb(247, 248, 250), MUTED = Color.rgb(200, 204, 232),
            DARK_TEXT = Color.rgb(3, 8, 7),
            DARK_MUTED = Color.rgb(52, 58, 66);
    /**
     * One cache shared by every card instance, keyed by asset file name. setPlatform reads and
     * writes it only while synchronized on the map, and nothing in this class removes entries.
     */
    public static final HashMap<String, Bitmap> bitmapCache = new HashMap<>();

    public final FrameLayout root;
    public final LinearLayout body;
    public final FrameLayout valuesFrame;
    public final LinearLayout alertBox, valuesContainer;
    public final LinearLayout valuesRow, valueRow;
    public final LinearLayout headerRow, amountRow;
    public final TextView platformLabel, currencyLabel, detailText, extraLabel;
    public final TextView labelHour, labelKm, labelRating, labelProfit;
    public final View divider, bottomAccent;
    public final ImageView platformIcon;
    public final FrameLayout platformContainer;
    /**
     * Each AutoSizeTextView's maxTextSize is reset and then capped in onMeasure so that all
     * visible metric values share one size.
     */
    public final AutoSizeTextView amountView, statusLabel, valueHour, valueKm, valueRating, valueProfit,
            valueProfitPercent;
    /**
     * labels, valueViews and valueCells are parallel arrays indexed by metric slot 0–4. That is
     * the same index metricIndex returns and valueTexts and valueStates use.
     */
    public final TextView[] labels, valueViews;
    public final View[] valueCells;
    /**
     * Unlike valueCells, dividers are indexed by a metric's position in enabledMetrics().
     * applyLayout and updateValueBackgrounds must walk that list in the same order for each
     * indicator to sit next to the cell whose color it shows.
     */
    public final View[] dividers;
    public final ImageView statusIcon;
    public final LinearLayout statusChip;
    public final FrameLayout.LayoutParams chipParams;
    public final Typeface typeface;
    /**
     * vertical is set by applyLayout and by the integrated branch of bind. darkMode is set in bind
     * when the theme is "light", and it switches the card to a white fill with dark text.
     */
    public boolean darkMode, vertical;
    public boolean showRating = true;
    public int cardOpacity = 100;
    public boolean dockedRight = true;
    /**
     * After setStatus, state holds only "good", "bad", "attention" or "empty". statusText falls
     * back to "Aguardando" when given null or empty text.
     */
    public String state = "empty", statusText = "Aguardando", subtitle = "—";
    public String platformFilter = "all";
    /**
     * lastKey is the signature of the last layout applyLayout built. Clearing it to "" forces the
     * next applyLayout call to rebuild instead of only recoloring.
     */
    public String lastKey = "", alertTitle = "", alertDescription = "";
    /**
     * alertExtra is the stop count taken from the parsed stops. updateSubtitle formats it and
     * appends it to the subtitle, and null yields no suffix.
     */
    public Integer alertExtra;
    /**
     * valueTexts and valueStates keep the last text and state per metric slot. applyLayout can
     * then re-render the values after rebuilding the cells, and updateValueBackgrounds can recolor
     * the indicators without new data.
     */
    public final String[] valueTexts = { "—", "—", "—", "—", "—" };
    public final String[] valueStates = { "empty", "empty", "empty", "empty", "empty" };
    public boolean hasAlert;
    /**
     * profitMode is one of "none", "amount" or "percent". In bind it is derived from capability
     * flags 8 and 16, with 8 taking precedence.
     */
    public String profitMode = "none";
    /**
     * stateColor is recomputed in updateStatus from state alone, ignoring the alert. setStatus
     * then paints every divider with it before the per-metric colors are applied.
     */
    public int stateColor;
    /**
     * capabilities, when non-null, overrides showRating and profitMode and decides which metric
     * cells exist, through flag bits 1, 2, 4, 8 and 16.
     */
    public AppearanceModel capabilities;
    /**
     * When fallbackCapabilities is set, bind uses it instead of resolving an appearance from the
     * store.
     */
    public AppearanceModel fallbackCapabilities;
    /**
     * When integratedMode is set, the classic views are hidden and integratedCard renders the
     * offer. setRiskAreaAlert and setShowRating defer to it or stop early.
     */
    public boolean integratedMode;
    public OfferCardView integratedCard;

    public CopilotCardView(Context context, View.OnClickListener callback) {
        super(context);
        // Every typeface in the card is derived from this base font through typefaceForWeight.
        typeface = getResources().getFont(R.font.inter);
        setOrientation(VERTICAL);
        setPadding(0, 0, 0, 0);
        // Clipping is disabled down the hierarchy because the values frame uses a negative top
        // margin to overlap the header row. The chip also sits over body's top edge, so clipping
        // would cut those parts off.
        setClipChildren(false);
        setClipToPadding(false);
        setBackgroundColor(Color.TRANSPARENT);
        setOnClickListener(callback);
        setContentDescription("Card do Copiloto. Toque para fechar ou arraste para posicionar.");

        root = new FrameLayout(context);
        root.setPadding(0, 0, 0, 0);
        root.setClipChildren(false);
        root.setClipToPadding(false);

        body = new LinearLayout(context);
        body.setOrientation(VERTICAL);
        body.setPadding(0, 0, 0, 0);
        body.setClipChildren(false);
        body.setClipToPadding(false);

        valueRow = new LinearLayout(context);
        valueRow.setClipChildren(false);
        valueRow.setGravity(Gravity.CENTER_VERTICAL);
        // "MK" is only a placeholder. setPlatform replaces it on every bind and in showEmpty.
        platformLabel = createTextView(16, Color.BLACK, "MK");
        platformLabel.setGravity(Gravity.CENTER);
        platformLabel.setTypeface(typefaceForWeight(800));
        platformLabel.setSingleLine(true);
        platformLabel.setEllipsize(TextUtils.TruncateAt.END);
        platformContainer = new FrameLayout(context);
        platformIcon = new ImageView(context);
        platformIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        platformIcon.setVisibility(GONE);
        // The label and the icon are stacked in the same 28dp box. setPlatform shows exactly one
        // of them, depending on whether a bitmap was found.
        platformContainer.addView(platformLabel, new FrameLayout.LayoutParams(-1, -1));
        platformContainer.addView(platformIcon, new FrameLayout.LayoutParams(-1, -1));
        currencyLabel = createTextView(16, TEXT, "R$");
        currencyLabel.setTypeface(typefaceForWeight(800));
        amountView = createAmountView(20, Color.WHITE, "—");
        amountView.setTypeface(typefaceForWeight(800));
        amountView.setSingleLine(true);
        amountRow = new LinearLayout(context);
        amountRow.setOrientation(HORIZONTAL);
        amountRow.setGravity(Gravity.CENTER_VERTICAL);
        amountRow.addView(currencyLabel, new LinearLayout.LayoutParams(-2, -2));
        LinearLayout.LayoutParams amountParams = new LinearLayout.LayoutParams(-2, -2);
        amountParams.leftMargin = dp(3);
        amountRow.addView(amountView, amountParams);
        headerRow = new LinearLayout(context);
        headerRow.setOrientation(HORIZONTAL);
        headerRow.setGravity(Gravity.CENTER_VERTICAL);
        // This header row (platform badge plus currency and amount) is not attached to valueRow
        // here. applyLayout adds it on each rebuild with a height suited to the orientation.
        headerRow.addView(platformContainer, new LinearLayout.LayoutParams(dp(28), dp(28)));
        LinearLayout.LayoutParams amountRowParams = new LinearLayout.LayoutParams(-2, -1);
        amountRowParams.leftMargin = dp(8);
        headerRow.addView(amountRow, amountRowParams);
        detailText = createTextView(13, TEXT, "—");
        detailText.setTypeface(typefaceForWeight(700));
        detailText.setSingleLine(true);
        detailText.setHorizontallyScrolling(false);
        detailText.setEllipsize(TextUtils.TruncateAt.END);
        divider = new View(context);
        // valueRow's position here is provisional. applyLayout detaches it and re-adds it either
        // to body (horizontal) or inside valuesContainer (vertical).
        body.addView(valueRow, new LinearLayout.LayoutParams(-1, -2));

        // The alert banner is built once and its text views are local to the constructor.
        // setRiskAreaAlert keeps it GONE and shows alerts through the status chip instead.
        alertBox = new LinearLayout(context);
        alertBox.setOrientation(HORIZONTAL);
        alertBox.setGravity(Gravity.TOP);
        alertBox.setPadding(dp(12), dp(12), dp(12), dp(22));
        alertBox.setVisibility(GONE);
        ImageView alertIcon = new ImageView(context);
        alertIcon.setImageResource(R.drawable.ic_status_alert);
        alertIcon.setColorFilter(Color.rgb(255, 209, 102));
        alertIcon.setContentDescription("Atenção");
        alertBox.addView(alertIcon, new LinearLayout.LayoutParams(dp(22), dp(22)));
        LinearLayout alertText = new LinearLayout(context);
        alertText.setOrientation(VERTICAL);
        TextView alertTitleText = createTextView(12, Color.WHITE, "ÁREA DE ATENÇÃO");
        alertTitleText.setTypeface(typefaceForWeight(800));
        alertTitleText.setMaxLines(2);
        TextView alertDescriptionText = createTextView(11, Color.WHITE, "");
        alertDescriptionText.setTypeface(typefaceForWeight(700));
        alertDescriptionText.setMaxLines(2);
        alertDescriptionText.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, -2, 1f);
        textParams.leftMargin = dp(8);
        alertText.addView(alertTitleText, new LinearLayout.LayoutParams(-1, -2));
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(-1, -2);
        descParams.topMargin = dp(4);
        alertText.addView(alertDescriptionText, descParams);
        TextView alertExtraText = createTextView(9, Color.rgb(238, 201, 204), "");
        alertExtraText.setMaxLines(2);
        alertExtraText.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams extraParams = new LinearLayout.LayoutParams(-1, -2);
        extraParams.topMargin = dp(3);
        alertText.addView(alertExtraText, extraParams);
        alertBox.addView(alertText, textParams);

        valuesRow = new LinearLayout(context);
        valuesRow.setOrientation(HORIZONTAL);
        valuesRow.setGravity(Gravity.CENTER_VERTICAL);
        valuesContainer = new LinearLayout(context);
        valuesContainer.setOrientation(VERTICAL);
        valuesContainer.setClipChildren(false);
        // In horizontal layout, applyLayout later resizes valuesRow from this 56dp to 68dp, and in
        // vertical layout to wrap_content.
        valuesContainer.addView(valuesRow, new LinearLayout.LayoutParams(-1, dp(56)));
        valuesFrame = new FrameLayout(context);
        valuesFrame.setClipChildren(false);
        valuesFrame.setClipToPadding(false);
        valuesFrame.setPadding(dp(9), dp(9), dp(9), dp(9));
        valuesFrame.addView(valuesContainer, new FrameLayout.LayoutParams(-1, -2));
        valueHour = createValueView();
        valueKm = createValueView();
        valueRating = createValueView();
        valueProfit = createValueView();
        valueProfitPercent = createValueView();
        // Slot 0 gets the "R$/km" label and the view named valueHour, and slot 1 gets "R$/hora"
        // with valueKm. This matches metricIndex, where "km" falls to 0 and "hour" maps to 1. Slot
        // 4's label stays "Lucro est. %", while bind rewrites slot 3's label.
        labels = new TextView[] { createLabel("R$/km"), createLabel("R$/hora"), createLabel("Nota"),
                createLabel("Lucro est. %"), createLabel("Lucro est. %") };
        labelHour = labels[0];
        labelKm = labels[1];
        labelRating = labels[2];
        labelProfit = labels[3];
        valueViews = new TextView[] { valueHour, valueKm, valueRating, valueProfit, valueProfitPercent };
        valueCells = new View[] {
                createValueCell(labels[0], valueHour), createValueCell(labels[1], valueKm),
                createValueCell(labels[2], valueRating), createValueCell(labels[3], valueProfit),
                createValueCell(labels[4], valueProfitPercent)
        };
        // One indicator per slot is enough because at most five metrics can be enabled at once.
        dividers = new View[] { newSpacer(), newSpacer(), newSpacer(), newSpacer(), newSpacer() };
        LinearLayout.LayoutParams valuesLayout = new LinearLayout.LayoutParams(-1, -2);
        // The negative margin pulls the values frame 24dp up over the bottom of the header row.
        // applyLayout sets it to 0 in vertical mode.
        valuesLayout.topMargin = -dp(24);
        body.addView(valuesFrame, valuesLayout);
        FrameLayout.LayoutParams bodyLayout = new FrameLayout.LayoutParams(-1, -2);
        // A 44dp offset leaves room for the 38dp status chip above body. updateStatus changes it
        // to 0 whenever the chip is hidden.
        bodyLayout.topMargin = dp(44);
        root.addView(body, bodyLayout);

        bottomAccent = new View(context);
        bottomAccent.setVisibility(GONE);
        // The bottom accent is gravity-bottom across the full width and 5dp tall. setStatus keeps
        // it GONE.
        root.addView(bottomAccent, new FrameLayout.LayoutParams(-1, dp(5), Gravity.BOTTOM));

        statusChip = new LinearLayout(context);
        statusChip.setGravity(Gravity.CENTER_VERTICAL);
        statusChip.setPadding(dp(12), dp(2), dp(12), dp(8));
        statusIcon = new ImageView(context);
        statusIcon.setImageResource(R.drawable.ic_status_analyzing);
        statusIcon.setContentDescription(null);
        statusIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        statusLabel = createAmountView(14, Color.rgb(5, 17, 9), "ANALISANDO");
        statusLabel.setTypeface(typefaceForWeight(800));
        statusLabel.setFontVariationSettings("'wght' 800");
        statusLabel.setLetterSpacing(0.02f);
        statusLabel.setSingleLine(true);
        statusLabel.setEllipsize(TextUtils.TruncateAt.END);
        statusChip.addView(statusIcon, new LinearLayout.LayoutParams(dp(18), dp(24)));
        LinearLayout.LayoutParams chipTextParams = new LinearLayout.LayoutParams(-2, -2);
        chipTextParams.leftMargin = dp(5);
        LinearLayout chipText = new LinearLayout(context);
        chipText.setOrientation(VERTICAL);
        chipText.addView(statusLabel);
        extraLabel = createTextView(11, Color.WHITE, "");
        extraLabel.setTypeface(typefaceForWeight(700));
        extraLabel.setSingleLine(true);
        extraLabel.setVisibility(GONE);
        statusChip.addView(chipText, chipTextParams);
        // The chip is a fixed 38dp tall and wraps its width. updateStatus reuses and mutates this
        // same params object, widening it to match_parent in vertical mode.
        chipParams = new FrameLayout.LayoutParams(-2, dp(38), Gravity.TOP | Gravity.START);
        chipParams.leftMargin = dp(8);
        chipParams.topMargin = 0;
        root.addView(statusChip, chipParams);
        // alertBox is added before root so that, when shown, it sits above the card body.
        addView(alertBox, new LinearLayout.LayoutParams(-1, -2));
        addView(root, new LinearLayout.LayoutParams(-1, -2));
        // applyLayout runs first so that the cells and indicators exist before showEmpty writes
        // placeholder values. showEmpty then clears lastKey so that the first bind rebuilds the
        // layout.
        applyLayout("both", "horizontal");
        showEmpty();
    }

    // Contorno do cartão: só o topo arredondado, ou, em vertical, arredondado no lado oposto à borda encostada.
    public static void applyCornerRadii(CopilotCardView card, Path path, RectF rect, float radius, boolean topOnly) {
        // Path.addRoundRect takes x/y radius pairs clockwise from top-left: top-left, top-right,
        // bottom-right, bottom-left. So topOnly rounds just the first two corners. Docked right
        // rounds only the left corners (0–1 and 6–7), and docked left only the right corners.
        float[] radii;
        if (topOnly) {
            radii = new float[] { radius, radius, radius, radius, 0f, 0f, 0f, 0f };
        } else if (card.vertical) {
            radii = card.dockedRight ? new float[] { radius, radius, 0f, 0f, 0f, 0f, radius, radius }
                    : new float[] { 0f, 0f, radius, radius, radius, radius, 0f, 0f };
        } else {
            radii = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };
        }
        path.addRoundRect(rect, radii, Path.Direction.CW);
    }

    /**
     * Returns the slot used by the parallel arrays. Unknown keys, including "km" and null, fall
     * through to 0. Example: "profitPercent" gives 4 and "rating" gives 2.
     */
    public static int metricIndex(String key) {
        return "hour".equals(key) ? 1 : "rating".equals(key) ? 2 : "profit".equals(key) ? 3
                : "profitPercent".equals(key) ? 4 : 0;
    }

    /**
     * Converts an integer amount in cents to a Brazilian-format string with exactly two decimals.
     * Example: 123456 becomes 1234.56, formatted as "1.234,56". The pt-BR grouping uses '.' and
     * the decimal separator is ','.
     */
    public static String formatCurrency(int cents) {
        NumberFormat f = NumberFormat.getNumberInstance(new Locale("pt", "BR"));
        f.setMinimumFractionDigits(2);
        f.setMaximumFractionDigits(2);
        return f.format(cents / 100.0);
    }

    /**
     * Clamps opacity to 50–100 (30 becomes 50, 120 becomes 100) and forwards it to the integrated
     * card. The view's own alpha stays at 1, and applyColors rebuilds the background drawables,
     * which receive this card.
     */
    public void setCardOpacity(int value) {
        cardOpacity = Math.max(50, Math.min(100, value));
        if (integratedCard != null) {
            integratedCard.opacity = Math.max(50, Math.min(100, cardOpacity));
            integratedCard.invalidate();
        }
        setAlpha(1f);
        applyColors();
    }

    /**
     * Returns early on an unchanged side. Otherwise it recomputes the frame padding and the
     * drawables, which depend on dockedRight in vertical mode.
     */
    public void setDockedSide(boolean right) {
        if (dockedRight == right) return;
        dockedRight = right;
        updatePadding();
        applyColors();
    }

    // ─── Layout dos campos de métrica ────────────────────────────────────────
    // orientation: "vertical" | "horizontal"
    public final void applyLayout(String platformFilter, String orientation) {
        // The incoming filter is normalized before it goes into the cache key, so equivalent
        // inputs do not force a rebuild.
        this.platformFilter = RunEvaluator.resolveMode(platformFilter);
        // The key covers everything that changes the tree's structure: filter, orientation, profit
        // mode, theme, rating visibility and capability metrics. A change to only dockedRight,
        // values or status does not rebuild; those paths update padding or colors directly.
        String key = this.platformFilter + ":" + orientation + ":" + profitMode + ":" + darkMode + ":"
                + showRating + ":" + (capabilities == null ? "legacy" : capabilities.metrics);
        // When the key matches, the existing tree is kept and only colors are reapplied, because
        // rebuilding detaches and re-adds every cell.
        if (key.equals(lastKey)) {
            applyColors();
            return;
        }
        lastKey = key;
        // Any orientation string other than "vertical", including null, gives the horizontal
        // layout.
        vertical = "vertical".equals(orientation);

        FrameLayout.LayoutParams cp = chipParams;
        if (vertical) {
            setPadding(0, 0, 0, 0);
            root.setPadding(0, 0, 0, 0);
            valuesFrame.setPadding(dp(9), dp(9), dp(9), dp(9));
            valuesContainer.setPadding(dp(7), 0, dp(7), 0);
            valueRow.setOrientation(HORIZONTAL);
            valueRow.setGravity(Gravity.CENTER_HORIZONTAL);
            valueRow.setPadding(dp(13), dp(4), dp(13), dp(27));
            cp.gravity = Gravity.TOP | Gravity.START;
            cp.leftMargin = dp(8);
            cp.topMargin = 0;
        } else {
            setPadding(0, 0, 0, 0);
            root.setPadding(0, 0, 0, 0);
            valuesFrame.setPadding(dp(9), dp(9), dp(9), dp(9));
            valuesContainer.setPadding(dp(5), dp(3), dp(5), dp(3));
            valueRow.setOrientation(HORIZONTAL);
            valueRow.setGravity(Gravity.CENTER_VERTICAL);
            valueRow.setPadding(dp(13), dp(4), dp(13), dp(27));
            cp.gravity = Gravity.TOP | Gravity.START;
            cp.leftMargin = dp(8);
            cp.topMargin = 0;
        }
        // The padding is recomputed after the branches because updatePadding removes the padding
        // on the docked side in vertical mode, overriding the uniform 9dp set above.
        updatePadding();
        // valueRow and valuesFrame are removed from both possible parents first, since a view can
        // have only one parent. Removing from a parent that does not hold it is a no-op.
        body.removeView(valueRow);
        valuesContainer.removeView(valueRow);
        body.removeView(valuesFrame);
        LinearLayout.LayoutParams frameParams = (LinearLayout.LayoutParams) valuesFrame.getLayoutParams();
        // The overlap margin applies only when valueRow sits above the frame in body (horizontal).
        // In vertical mode valueRow is inside the frame, so nothing overlaps.
        frameParams.topMargin = vertical ? 0 : -dp(24);
        valuesFrame.setLayoutParams(frameParams);
        valueRow.setPadding(dp(vertical ? 5 : 12), dp(5), dp(vertical ? 5 : 12),
                dp(vertical ? 5 : 29));
        // In vertical mode the header row becomes the first line inside the colored values frame.
        // In horizontal mode it stays above the frame as a separate row.
        if (vertical) {
            valuesContainer.addView(valueRow);
            body.addView(valuesFrame);
        } else {
            body.addView(valueRow);
            body.addView(valuesFrame);
        }

        // The params on valueRow were created by whichever parent just received it. Both parents
        // are LinearLayouts, so the cast holds and the margins and height are normalized to
        // wrap_content.
        LinearLayout.LayoutParams cur = (LinearLayout.LayoutParams) valueRow.getLayoutParams();
        cur.leftMargin = 0;
        cur.rightMargin = 0;
        cur.height = -2;
        valueRow.setLayoutParams(cur);

        // The amountRow (currency plus price) is hidden in vertical mode, so there the header
        // shows only the platform badge and the subtitle.
        float platformSize = vertical ? 12 : 14;
        currencyLabel.setTextSize(platformSize);
        detailText.setTextSize(vertical ? 13 : 14);
        detailText.setVisibility(VISIBLE);
        updateSubtitle();
        detailText.setMinHeight(dp(vertical ? 22 : 28));
        amountRow.setVisibility(vertical ? GONE : VISIBLE);

        // valueRow is cleared and refilled on every rebuild, so the shared divider and detailText
        // views are re-added with new params each time.
        valueRow.removeAllViews();
        ViewGroup.LayoutParams platformSize_lp = platformContainer.getLayoutParams();
        if (platformSize_lp != null) {
            int screenDim = vertical ? 20 : 28;
            platformSize_lp.width = dp(screenDim);
            platformSize_lp.height = dp(screenDim);
            platformContainer.setLayoutParams(platformSize_lp);
        }

        headerRow.setGravity(Gravity.CENTER_VERTICAL);
        // Vertical: badge plus subtitle in a 22dp row. Horizontal: a 28dp header, a 1dp by 24dp
        // vertical divider with 11dp gaps, then the subtitle, which takes the remaining weight.
        if (vertical) {
            valueRow.addView(headerRow, new LinearLayout.LayoutParams(-2, dp(22)));
            LinearLayout.LayoutParams subP = new LinearLayout.LayoutParams(0, -2, 1f);
            subP.leftMargin = dp(5);
            detailText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            detailText.setPadding(0, 0, 0, 0);
            valueRow.addView(detailText, subP);
        } else {
            valueRow.addView(headerRow, new LinearLayout.LayoutParams(-2, dp(28)));
            LinearLayout.LayoutParams dh = new LinearLayout.LayoutParams(dp(1), dp(24));
            dh.leftMargin = dp(11);
            dh.rightMargin = dp(11);
            valueRow.addView(divider, dh);
            LinearLayout.LayoutParams subP = new LinearLayout.LayoutParams(0, -2, 1f);
            detailText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            detailText.setPadding(0, 0, dp(12), 0);
            valueRow.addView(detailText, subP);
        }
        // chipParams was mutated above. Reassigning it makes the chip request a new layout.
        statusChip.setLayoutParams(cp);

        // Cells and indicators may still hang in the previous layout's rows or in the per-row
        // FrameLayouts created for vertical mode. They must be detached before configureValueCell
        // or valuesRow can adopt them.
        for (View cell : valueCells) {
            if (cell.getParent() instanceof ViewGroup)
                ((ViewGroup) cell.getParent()).removeView(cell);
        }
        for (View sep : dividers) {
            if (sep.getParent() instanceof ViewGroup)
                ((ViewGroup) sep.getParent()).removeView(sep);
        }
        // Vertical mode stacks metrics as rows in valuesRow. Horizontal mode lays them side by
        // side, each preceded by its colored indicator.
        valuesRow.removeAllViews();
        valuesRow.setOrientation(vertical ? VERTICAL : HORIZONTAL);
        valuesRow.setGravity(vertical ? Gravity.FILL_HORIZONTAL : Gravity.CENTER_VERTICAL);
        valuesContainer.setOrientation(VERTICAL);
        valuesContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        // Every indicator starts GONE. Only the ones at positions actually used by enabledMetrics
        // are made visible in the next loop.
        String[] enabledMetrics = enabledMetrics();
        for (View sep : dividers) sep.setVisibility(GONE);
        // The visibility rules mirror enabledMetrics. Slot 4 needs both flags 8 and 16, and slots
        // 0 and 1 need flags 1 and 2 when capabilities exist. Cells left out of enabledMetrics are
        // never re-added to valuesRow, but their visibility still decides which ones onMeasure
        // weighs and compares.
        for (int i = 0; i < valueCells.length; i++) {
            boolean hidden = (i == metricIndex("profit") && !isProfitMode())
                    || (i == metricIndex("rating") && !showRating)
                    || (i == 4 && (capabilities == null || !capabilities.hasFlag(8)
                            || !capabilities.hasFlag(16)))
                    || (i == 0 && capabilities != null && !capabilities.hasFlag(1))
                    || (i == 1 && capabilities != null && !capabilities.hasFlag(2));
            valueCells[i].setVisibility(hidden ? GONE : VISIBLE);
        }
        // Walks the enabled metrics in display order. Example: with flags 2|1|8, positions 0–2
        // hold "hour", "km" and "profit", so dividers[0–2] sit beside valueCells[1], [0] and [3].
        for (int position = 0; position < enabledMetrics.length; position++) {
            int metric = metricIndex(enabledMetrics[position]);
            View sep = dividers[position];
            sep.setVisibility(VISIBLE);
            View cell = valueCells[metric];
            if (vertical) {
                configureValueCell(metric, true, sep);
                // In vertical mode each cell is wrapped in a new 42dp-tall FrameLayout row, with
                // the indicator placed inside the cell. The loop at 400 detaches the cell from
                // this wrapper on the next rebuild.
                ViewGroup half = new FrameLayout(getContext());
                half.setClipChildren(false);
                half.addView(cell, new FrameLayout.LayoutParams(-1, -1));
                LinearLayout.LayoutParams rowCell = new LinearLayout.LayoutParams(-1, dp(42));
                valuesRow.addView(half, rowCell);
                // A 1dp horizontal rule separates consecutive rows but is not added after the last
                // one. These rules are fresh views and are discarded with valuesRow's children on
                // the next rebuild.
                if (position < enabledMetrics.length - 1) {
                    View divider = newSpacer();
                    divider.setBackgroundColor(darkMode ? Color.rgb(220, 224, 227) : Color.rgb(55, 59, 62));
                    LinearLayout.LayoutParams divider_params = new LinearLayout.LayoutParams(-1, dp(1));
                    valuesRow.addView(divider, divider_params);
                }
            } else {
                // In horizontal mode the 5dp by 42dp indicator sits to the left of its cell. The
                // cell gets zero width and a weight that onMeasure replaces with the measured
                // content width.
                configureValueCell(metric, false, null);
                LinearLayout.LayoutParams sepP = new LinearLayout.LayoutParams(dp(5), dp(42));
                sepP.leftMargin = dp(2);
                sepP.rightMargin = dp(2);
                valuesRow.addView(sep, sepP);
                LinearLayout.LayoutParams valP = new LinearLayout.LayoutParams(0, -1, 1f);
                valuesRow.addView(cell, valP);
            }
        }
        // valuesRow is 68dp tall in horizontal mode and wraps its stacked rows in vertical mode.
        LinearLayout.LayoutParams rowParams = (LinearLayout.LayoutParams) valuesRow.getLayoutParams();
        if (rowParams != null) {
            rowParams.height = vertical ? -2 : dp(68);
            valuesRow.setLayoutParams(rowParams);
        }

        // The stored texts are reformatted because formatValue appends a unit only in vertical
        // mode, so a switch of orientation must re-render them.
        for (int i = 0; i < valueViews.length; i++) {
            TextView value = valueViews[i];
            value.setText(formatValue(i, valueTexts[i]));
            value.setTextSize(vertical ? 24 : 28);
        }
        // The font variation settings pin the 'wght' axis explicitly on top of the typefaces
        // chosen at construction.
        for (TextView v : valueViews) v.setFontVariationSettings("'wght' 800");
        for (TextView l : labels) l.setFontVariationSettings("'wght' 500");
        platformLabel.setFontVariationSettings("'wght' 800");
        currencyLabel.setFontVariationSettings("'wght' 800");
        amountView.setFontVariationSettings("'wght' 800");
        detailText.setFontVariationSettings("'wght' 750");
        updateStatus();
        applyColors();
    }

    /**
     * Normalizes the brand text and picks the badge content. Null becomes "—", which is not empty
     * and so stays "—". An empty or "meta"-containing brand becomes "MK". Brands matching one of
     * three known substrings get fixed labels, and any other brand keeps its trimmed text.
     */
    private void setPlatform(String brand) {
        String platform = brand == null ? "—" : brand.trim();
        String lowerBrand = platform.toLowerCase(Locale.ROOT);
        // The brand is matched case-insensitively on substrings, so longer names containing a
        // known brand still resolve to its canonical label.
        if (lowerBrand.contains("uber"))
            platform = "Uber";
        else if (lowerBrand.contains("99"))
            platform = "99";
        else if (lowerBrand.contains("indrive"))
            platform = "inDrive";
        else if (platform.isEmpty() || lowerBrand.contains("meta"))
            platform = "MK";

        // Only two of the canonical labels have bundled icon assets. All other platforms show the
        // text label.
        String asset = "Uber".equals(platform) ? "uber-official.png"
                : "99".equals(platform) ? "99-official.png" : null;
        Bitmap icon = null;
        if (asset != null) {
            // The cache check and insertion are done under one lock, so two cards cannot decode
            // the same asset concurrently.
            synchronized (bitmapCache) {
                if (bitmapCache.containsKey(asset)) {
                    icon = bitmapCache.get(asset);
                } else {
                    try (InputStream image = getContext().getAssets()
                            .open("mobile/assets/platforms/" + asset)) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // inSampleSize 4 decodes at a quarter of the width and height, about 1/16
                        // of the pixels, which is enough for a 20–28dp badge.
                        options.inSampleSize = 4;
                        icon = BitmapFactory.decodeStream(image, null, options);
                        // A null decode result is not cached, so the decode is attempted again on
                        // the next call.
                        if (icon != null)
                            bitmapCache.put(asset, icon);
                    } catch (IOException ex) {
                        // A missing asset is only logged. The icon stays null and the text label
                        // is shown in its place.
                        Log.w("ObreVexCard", "Ícone da plataforma indisponível: " + asset);
                        icon = null;
                    }
                }
            }
        }
        // Icon and label visibility are always opposite, so the stacked container shows exactly
        // one of them.
        platformIcon.setImageBitmap(icon);
        platformIcon.setVisibility(icon == null ? GONE : VISIBLE);
        platformLabel.setVisibility(icon == null ? VISIBLE : GONE);
        platformLabel.setText(platform);
        platformLabel.setTextSize(10);
        platformLabel.setTextColor(darkMode ? DARK_TEXT : TEXT);
        platformLabel.setBackgroundColor(Color.TRANSPARENT);
        platformLabel.setElevation(0);
        platformContainer.setContentDescription("Plataforma da corrida: " + platform);
    }

    /**
     * Appends the formatted stop count after " · ". Without stops the text is a single ellipsized
     * line. With stops it may wrap to 2 lines (horizontal) or 3 (vertical) and is not ellipsized,
     * so the count is not cut off.
     */
    public final void updateSubtitle() {
        String stops = StopCountParser.formatStopCount(alertExtra);
        detailText.setSingleLine(stops.isEmpty());
        detailText.setMaxLines(stops.isEmpty() ? 1 : (vertical ? 3 : 2));
        detailText.setEllipsize(stops.isEmpty() ? TextUtils.TruncateAt.END : null);
        detailText.setText(subtitle + (stops.isEmpty() ? "" : " · " + stops));
    }

    /**
     * Rebuilds every background drawable and text color from darkMode and state. It is called
     * after any change that affects colors, because drawables are not updated in place.
     */
    public final void applyColors() {
        int cardFill = darkMode ? Color.WHITE : Color.rgb(14, 17, 20);
        int valueColor = darkMode ? DARK_TEXT : Color.WHITE;
        int labelColor = darkMode ? DARK_MUTED : Color.rgb(193, 200, 208);
        // The values frame takes the overall state's color, while each indicator gets its own
        // metric's color in updateValueBackgrounds.
        valuesFrame.setBackground(new BubbleDrawable2(this, colorForState(state), 1));
        valuesFrame.setElevation(0);
        valuesContainer.setBackgroundColor(Color.TRANSPARENT);
        valueRow.setBackgroundColor(Color.TRANSPARENT);
        body.setBackground(new BubbleDrawable(this, cardFill));
        divider.setBackgroundColor(darkMode ? Color.rgb(220, 224, 227) : Color.rgb(55, 59, 62));
        detailText.setTextColor(labelColor);
        currencyLabel.setTextColor(valueColor);
        amountView.setTextColor(valueColor);
        for (TextView l : labels) l.setTextColor(labelColor);
        for (TextView v : valueViews) v.setTextColor(valueColor);
        updateValueBackgrounds();
        root.setBackgroundColor(Color.TRANSPARENT);
    }

    // Em vertical, o lado encostado na borda da tela fica sem recuo.
    public final void updatePadding() {
        // Example: vertical and docked right gives padding (9, 9, 0, 9) in dp, so the frame
        // touches the right screen edge. Horizontal always gets 9dp on all sides.
        valuesFrame.setPadding(vertical && !dockedRight ? 0 : dp(9), dp(9),
                vertical && dockedRight ? 0 : dp(9), dp(9));
    }

    // ─── Utilitários de UI ────────────────────────────────────────────────────
    // Atualiza as cores dos indicadores das métricas habilitadas.
    public final void updateValueBackgrounds() {
        // Positions past the number of indicators are skipped, and indicators beyond the enabled
        // count keep their previous background but are GONE after applyLayout.
        String[] enabledMetrics = enabledMetrics();
        for (int position = 0; position < enabledMetrics.length && position < dividers.length; position++) {
            int metric = metricIndex(enabledMetrics[position]);
            int color = colorForState(valueStates[metric]);
            // A 99dp radius exceeds half of any indicator's size, which turns each bar into a pill
            // shape.
            dividers[position].setBackground(createRoundedBackground(color, color, 99));
        }
    }

    public final TextView createLabel(String value) {
        TextView label = createTextView(8, MUTED, value);
        label.setTypeface(typefaceForWeight(500));
        label.setSingleLine(true);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setGravity(Gravity.CENTER);
        return label;
    }

    /**
     * Maps a state string to a color. "attention" and "warning" share WARNING, and anything else,
     * including null and "empty", gives NEUTRAL.
     */
    public final int colorForState(String state) {
        return "good".equals(state) ? GOOD : "bad".equals(state) ? BAD
                : "attention".equals(state) || "warning".equals(state) ? WARNING : NEUTRAL;
    }

    /**
     * Rebuilds one cell's children for the orientation. Label and value are detached from any
     * parent first, and the cell is cleared, so the method can be called repeatedly across
     * rebuilds.
     */
    public final void configureValueCell(int metric, boolean isVertical, View source) {
        LinearLayout cell = (LinearLayout) valueCells[metric];
        TextView label = labels[metric];
        TextView value = valueViews[metric];
        if (label.getParent() instanceof ViewGroup)
            ((ViewGroup) label.getParent()).removeView(label);
        if (value.getParent() instanceof ViewGroup)
            ((ViewGroup) value.getParent()).removeView(value);
        cell.removeAllViews();
        if (isVertical) {
            cell.setOrientation(HORIZONTAL);
            cell.setGravity(Gravity.CENTER_VERTICAL);
            cell.setPadding(0, 0, 0, 0);
            label.setVisibility(GONE);
            label.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            value.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            // In vertical mode the colored indicator passed in becomes a 6dp bar inside the cell,
            // left of the value, and the label is hidden, since formatValue puts the unit after
            // the number instead.
            if (source != null) cell.addView(source, new LinearLayout.LayoutParams(dp(6), dp(28)));
            value.setPadding(dp(5), 0, dp(2), 0);
            cell.addView(value, new LinearLayout.LayoutParams(0, dp(36), 1f));
        } else {
            cell.setOrientation(VERTICAL);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(dp(1), 0, dp(1), 0);
            label.setVisibility(VISIBLE);
            label.setTextSize(9);
            label.setSingleLine(true);
            label.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            value.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            value.setPadding(0, 0, 0, 0);
            // Horizontal mode shows the label in a 15dp line above a 30dp value. The indicator is
            // not passed in because applyLayout places it beside the cell in valuesRow.
            cell.addView(label, new LinearLayout.LayoutParams(-1, dp(15)));
            cell.addView(value, new LinearLayout.LayoutParams(-1, dp(30)));
        }
    }

    /**
     * Returns the plain text in horizontal mode. In vertical mode it appends a unit suffix at 44%
     * size in the muted color. Example: "12,50" in slot 0 gives "12,50 /km" with " /km" shrunk.
     * Slots 3, 4 and -1 all get " Lucro est.".
     */
    public final CharSequence formatValue(int metric, String source) {
        String text = source == null ? "—" : source;
        if (!vertical) return text;
        String unit = metric == 0 ? " /km" : metric == 1 ? " /hr"
                : metric == 2 ? " Nota" : " Lucro est.";
        SpannableString result = new SpannableString(text + unit);
        result.setSpan(new RelativeSizeSpan(.44f), text.length(), result.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        result.setSpan(new ForegroundColorSpan(darkMode ? DARK_MUTED : MUTED), text.length(), result.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }

    public final View newSpacer() {
        return new View(getContext());
    }

    /**
     * Rounds dp to the nearest pixel. Example: at density 2.75, dp(9) = round(24.75) = 25.
     */
    public final int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public final AutoSizeTextView createAmountView(int size, int color, String value) {
        AutoSizeTextView view = new AutoSizeTextView(this, getContext());
        view.setText(value);
        view.setTextSize(size);
        view.setTextColor(color);
        view.setTypeface(typefaceForWeight(500));
        view.setIncludeFontPadding(false);
        return view;
    }

    /**
     * Any other profitMode value, including "none" or null, counts as off, which hides slot 3
     * unless capabilities enable it.
     */
    public final boolean isProfitMode() {
        return "percent".equals(profitMode) || "amount".equals(profitMode);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Em horizontal, o peso de cada métrica é a largura do valor em 28sp ou do rótulo, a maior.
        for (int i = 0; i < valueViews.length; i++) {
            // maxTextSize is reset to 0 before the first pass so that the previous frame's cap
            // does not carry into this measurement.
            AutoSizeTextView view = (AutoSizeTextView) valueViews[i];
            view.maxTextSize = 0f;
            if (!vertical && valueCells[i].getVisibility() == VISIBLE
                    && valueCells[i].getLayoutParams() instanceof LinearLayout.LayoutParams) {
                // The paint is copied so that setting 28sp does not change the view's own paint.
                // The value is measured at the full 28sp, not at its current, possibly shrunk
                // size.
                TextPaint paint = new TextPaint(view.getPaint());
                paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 28,
                        getResources().getDisplayMetrics()));
                float valueWidth = Layout.getDesiredWidth(view.getText(), paint);
                float labelWidth = Layout.getDesiredWidth(labels[i].getText(), labels[i].getPaint());
                // Cells share width in proportion to their widest content plus 4dp. Example: a
                // value 120px wide with a 60px label gets weight 120 + dp(4), so a long price
                // takes more room than a short rating.
                float weight = Math.max(valueWidth, labelWidth) + dp(4);
                ((LinearLayout.LayoutParams) valueCells[i].getLayoutParams()).weight = weight;
            }
        }
        // The first pass lets each value view pick its own size. Only visible cells that were
        // actually measured, with width > 0, take part in finding the minimum.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Limita todos os valores ao menor tamanho de texto medido entre as métricas visíveis.
        float smallest = Float.MAX_VALUE;
        for (int i = 0; i < valueViews.length; i++) if (valueCells[i].getVisibility() == VISIBLE
                && valueViews[i].getMeasuredWidth() > 0) smallest = Math.min(smallest, valueViews[i].getTextSize());
        if (smallest != Float.MAX_VALUE) {
            for (TextView view : valueViews) ((AutoSizeTextView) view).maxTextSize = smallest;
            // The second pass runs only if some visible value was measured, capping every value at
            // the smallest size found so that the row reads at a uniform size.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public final Typeface typefaceForWeight(int weight) {
        // On API 28 and later the exact numeric weight is applied. Earlier versions collapse to
        // two styles, so 700 and 800 become bold and 500 stays normal.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? FontWeights.withWeight(typeface, weight)
                : Typeface.create(typeface, weight >= 600 ? Typeface.BOLD : Typeface.NORMAL);
    }

    public final TextView createTextView(int size, int color, String value) {
        TextView view = new TextView(getContext());
        view.setText(value);
        view.setTextSize(size);
        view.setTextColor(color);
        view.setTypeface(typefaceForWeight(500));
        view.setIncludeFontPadding(false);
        return view;
    }

    /**
     * Initial cell: label over value. configureValueCell rebuilds the cell's children and padding
     * for the active orientation during applyLayout.
     */
    public final LinearLayout createValueCell(TextView labelView, AutoSizeTextView valueView) {
        LinearLayout cell = new LinearLayout(getContext());
        cell.setOrientation(VERTICAL);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(
                dp(3),
                dp(2),
                dp(3),
                dp(5));
        cell.addView(labelView, new LinearLayout.LayoutParams(-1, dp(17)));
        cell.addView(valueView, new LinearLayout.LayoutParams(-1, dp(30)));
        return cell;
    }

    /**
     * With capabilities, the list follows flag bits in fixed order: 2 hour, 1 km, 4 rating, 8 or
     * 16 profit, and both 8 and 16 profitPercent. Example: flags 8|16|2 gives hour, profit,
     * profitPercent. Without capabilities, hour and km are always present, followed by rating and
     * profit as showRating and profitMode allow.
     */
    public final String[] enabledMetrics() {
        if (capabilities != null) {
            ArrayList<String> result = new ArrayList<>();
            if (capabilities.hasFlag(2)) result.add("hour");
            if (capabilities.hasFlag(1)) result.add("km");
            if (capabilities.hasFlag(4)) result.add("rating");
            if (capabilities.hasFlag(8) || capabilities.hasFlag(16)) result.add("profit");
            if (capabilities.hasFlag(8) && capabilities.hasFlag(16)) result.add("profitPercent");
            return result.toArray(new String[0]);
        }
        if (showRating)
            return isProfitMode() ? new String[] { "hour", "km", "rating", "profit" } :
            new String[] { "hour", "km", "rating" };
        return isProfitMode() ? new String[] { "hour", "km", "profit" } :
        new String[] { "hour", "km" };
    }

    public final AutoSizeTextView createValueView() {
        AutoSizeTextView view = createAmountView(22, TEXT, "—");
        view.setTypeface(typefaceForWeight(800));
        view.setSingleLine(true);
        view.setLetterSpacing(-.015f);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    public final GradientDrawable createRoundedBackground(int fill, int stroke, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fill);
        drawable.setCornerRadius(dp(radius));
        drawable.setStroke(dp(1), stroke);
        return drawable;
    }

    /**
     * In integrated mode the parsed stops go straight to the offer card and none of the classic
     * state changes.
     */
    public void setRiskAreaAlert(ParsedStops parsed) {
        if (integratedMode && integratedCard != null) {
            integratedCard.setFocus(parsed);
            return;
        }
        // An alert exists only when the parse result is non-null and has at least one stop. When
        // it does, updateStatus colors the chip BAD and shows alertTitle.
        hasAlert = parsed != null && !parsed.stops.isEmpty();
        alertTitle = CopilotHelper.getAreaCategory(parsed);
        alertDescription = hasAlert ? alertTitle + ": " + CopilotHelper.buildOfferTitle(parsed) + ". " + CopilotHelper.describeAlertSource(parsed) : "";
        // The count is stored even when there is no alert, so updateSubtitle can still append the
        // stop count.
        alertExtra = parsed == null ? null : parsed.count;
        updateSubtitle();
        // The banner stays hidden, and the alert text is exposed through the chip's content
        // description instead.
        alertBox.setVisibility(GONE);
        String chipDescription = hasAlert ? alertTitle + ": " + CopilotHelper.buildOfferTitle(parsed) + ". " + CopilotHelper.describeAlertSource(parsed) : null;
        statusChip.setContentDescription(chipDescription);
        updateStatus();
        applyColors();
    }

    public void setShowRating(boolean show) {
        // When capabilities exist, flag 4 decides and the argument is ignored. The layout is
        // rebuilt only in classic mode, and only if the resulting key changed.
        showRating = capabilities != null ? capabilities.hasFlag(4) : show;
        if (integratedMode) return;
        applyLayout(platformFilter, vertical ? "vertical" : "horizontal");
    }

    public final void setStatus(String value, String text) {
        // Normalizes to four states. "warning" becomes "attention", and null or any unknown value
        // becomes "empty".
        state = "good".equals(value) || "attention".equals(value) || "warning".equals(value) || "bad".equals(value) ? (
                "good".equals(value) ? "good" : ("bad".equals(value) ? "bad" : "attention")
        ) : "empty";
        statusText = text == null || text.length() == 0 ? "Aguardando" : text;
        updateStatus();
        // stateColor was just recomputed by updateStatus, so it reflects the new state rather than
        // the previous one.
        int color = stateColor;
        applyColors();
        bottomAccent.setVisibility(GONE);
        platformLabel.setTextColor(Color.BLACK);
        // The gold badge background is set here. In bind and showEmpty, setPlatform runs after
        // this call and resets the label's background to transparent and its elevation to 0.
        platformLabel.setBackground(createRoundedBackground(Color.rgb(255, 215, 0), Color.rgb(255, 194, 0), 10));
        platformLabel.setElevation(dp(2));
        int domainSurfaceColor = darkMode ? DARK_TEXT : MUTED;
        detailText.setTextColor(domainSurfaceColor);
        domainSurfaceColor = darkMode ? DARK_TEXT : TEXT;
        currencyLabel.setTextColor(domainSurfaceColor);
        int contentColor = darkMode ? DARK_TEXT : Color.WHITE;
        amountView.setTextColor(contentColor);
        domainSurfaceColor = darkMode ? DARK_MUTED : MUTED;
        labelHour.setTextColor(domainSurfaceColor);
        labelKm.setTextColor(domainSurfaceColor);
        labelRating.setTextColor(domainSurfaceColor);
        labelProfit.setTextColor(domainSurfaceColor);
        // Every indicator first takes the overall state color. updateValueBackgrounds then
        // overwrites the enabled positions with per-metric colors, so only unused indicators keep
        // this one.
        for (View span : dividers) span.setBackground(createRoundedBackground(color, color, 99));
        updateValueBackgrounds();
    }

    public final void setValue(AutoSizeTextView view, String value, String chip) {
        // The slot is found by view identity. A view outside the five value views gets -1, which
        // is neither stored nor remembered for rebuilds.
        int metric = view == valueHour ? 0 : view == valueKm ? 1 : view == valueRating ? 2
                : view == valueProfit ? 3 : view == valueProfitPercent ? 4 : -1;
        if (metric >= 0) {
            // A null state becomes "empty" (neutral color) and null text becomes "—", so rebuilds
            // never render null.
            valueStates[metric] = chip == null ? "empty" : chip;
            valueTexts[metric] = value == null ? "—" : value;
        }
        // Formatting receives the raw value, and formatValue turns null into "—" itself.
        view.setText(formatValue(metric, value));
        view.setTextSize(vertical ? 24 : 28);
        view.setTextColor(darkMode ? DARK_TEXT : Color.WHITE);
        updateValueBackgrounds();
    }

    public final void updateStatus() {
        String tone = state;
        // An alert overrides the chip color with BAD whatever the state, while stateColor keeps
        // the state's own color.
        int color = hasAlert ? BAD : colorForState(tone);
        stateColor = colorForState(state);
        String text = hasAlert ? alertTitle : statusText;
        // Without an alert, good and bad show fixed words. Other states show statusText, and any
        // alert shows its title.
        if (!hasAlert && "good".equals(tone))
            text = "ACEITAR";
        else if (!hasAlert && "bad".equals(tone))
            text = "RUIM";
        // Upper-casing with the pt-BR locale keeps accented characters correct.
        String label = text.toUpperCase(new Locale("pt", "BR"));
        statusLabel.setText(label);
        statusLabel.setTextColor(hasAlert ? Color.WHITE : Color.rgb(5, 17, 9));
        int icon = hasAlert ? ("MERCADO".equals(alertTitle) ? R.drawable.ic_status_market : R.drawable.ic_status_alert) : "bad".equals(tone) ?
                R.drawable.ic_status_reject :
                "attention".equals(tone) ? R.drawable.ic_status_alert : R.drawable.ic_status_analyzing;
        statusIcon.setImageResource(icon);
        if (hasAlert) statusIcon.setColorFilter(Color.WHITE);
        else statusIcon.clearColorFilter();
        statusChip.setBackground(new BubbleDrawable2(this, color, 0));
        // Dark content is used on the light-toned good and attention chips and white everywhere
        // else. The filter set here replaces the one set a few lines above.
        int contentColor = !hasAlert && ("good".equals(tone) || "attention".equals(tone))
                ? Color.rgb(5, 24, 14) : Color.WHITE;
        statusLabel.setTextColor(contentColor);
        statusIcon.setColorFilter(contentColor);
        extraLabel.setText("");
        extraLabel.setVisibility(GONE);
        statusChip.setContentDescription(hasAlert ? alertDescription : text);
        // In vertical mode the chip is shown only while an alert is active. body's top margin
        // follows, 44dp when the chip is visible and 0 when hidden, and is reassigned only when it
        // differs, to avoid needless layout requests.
        boolean desktopVisible = !vertical || hasAlert;
        int targetChipHeight = dp(38);
        chipParams.height = targetChipHeight;
        statusChip.setVisibility(desktopVisible ? VISIBLE : GONE);
        statusLabel.setTextSize(vertical ? 12 : 14);
        chipParams.width = vertical ? -1 : -2;
        chipParams.leftMargin = dp(vertical ? 4 : 8);
        chipParams.rightMargin = vertical ? dp(4) : 0;
        statusChip.setLayoutParams(chipParams);
        FrameLayout.LayoutParams bodyParams = (FrameLayout.LayoutParams) body.getLayoutParams();
        int targetTop = desktopVisible ? dp(44) : 0;
        if (bodyParams != null && bodyParams.topMargin != targetTop) {
            bodyParams.topMargin = targetTop;
            body.setLayoutParams(bodyParams);
        }
    }

    // ─── API EXTERNA ─────────────────────────────────────────────────────────

    /**
     * Atualiza todos os dados do card.
     */
    public final void bind(MetricData data, AlertSettings config, ParsedStops parsed) {
        // Null data resets the card to its empty state instead of binding.
        if (data == null) { showEmpty(); return; }
        // Without a config, settings are loaded from the store. Theme, orientation and opacity
        // then come from data or defaults rather than from the loaded settings.
        AlertSettings aggregate = config == null
                ? new OverflyStore(getContext(), 0).loadOverflyConfig() : config;
        AppearanceModel appearance = fallbackCapabilities == null
                ? new OverflyStore(getContext(), 3).resolveCardAppearance(aggregate)
                : fallbackCapabilities;
        capabilities = appearance;
        boolean nextIntegrated = "integrated".equals(appearance.model);
        // Switching between integrated and classic clears lastKey, so the classic layout is fully
        // rebuilt on return even if its key is unchanged.
        if (integratedMode != nextIntegrated) lastKey = "";
        integratedMode = nextIntegrated;
        String theme = config == null ? data.variant : config.theme;
        String orientation = config == null ? data.orientation : config.orientation;
        // The integrated path hides the classic views, feeds the offer card data, orientation,
        // theme and opacity, and returns before any classic field is updated.
        if (nextIntegrated) {
            if (integratedCard == null) {
                integratedCard = new OfferCardView(getContext());
                addView(integratedCard, new LayoutParams(-1, -2));
            }
            root.setVisibility(GONE);
            alertBox.setVisibility(GONE);
            integratedCard.setVisibility(VISIBLE);
            vertical = "vertical".equals(orientation);
            integratedCard.offer = data;
            integratedCard.compact = "vertical".equals(orientation);
            integratedCard.dark = "light".equals(theme);
            integratedCard.opacity = config == null ? integratedCard.opacity : config.volumePercent;
            integratedCard.metricKeys.clear();
            // Metric keys are added in the same flag order enabledMetrics uses (2, 1, 4, 8, 16),
            // so both renderers list metrics identically.
            for (int flag : new int[] { 2, 1, 4, 8, 16 }) {
                if (appearance.hasFlag(flag)) integratedCard.metricKeys.add(flag);
            }
            integratedCard.setFocus(parsed);
            return;
        }
        if (integratedCard != null) integratedCard.setVisibility(GONE);
        root.setVisibility(VISIBLE);
        darkMode = "light".equals(theme);
        // This value is overwritten a few lines below by capability flag 4, which determines the
        // final showRating.
        showRating = config == null
                ? new OverflyStore(getContext(), 0)
                    .loadOverflyConfig().overlayEnabled : config.overlayEnabled;
        setCardOpacity(config == null ? 100 : config.volumePercent);
        // Flag 8 wins over 16, so when both are set the profit slot shows an amount and slot 4
        // carries the percentage.
        profitMode = capabilities.hasFlag(8) ? "amount"
                : capabilities.hasFlag(16) ? "percent" : "none";
        showRating = capabilities.hasFlag(4);
        String profitLabel = "amount".equals(profitMode) ? "Lucro est."
                : "Lucro est. %";
        labelProfit.setText(profitLabel);
        // The layout must be rebuilt before setValue, so that the values are written into cells
        // already configured for the current orientation.
        applyLayout(data.hint, orientation);
        setRiskAreaAlert(parsed);
        String blurb = data.detail == null || data.detail.length() == 0
                ? "Aguardando" : data.detail;
        String tone = data.status;
        // The status is applied after the alert because updateStatus reads hasAlert and alertTitle
        // set by setRiskAreaAlert.
        setStatus(tone, blurb);
        setPlatform(data.brand);
        Integer level = data.level;
        String levelText = level == null ? "—" : formatCurrency(level);
        amountView.setText(levelText);
        String display = level == null ? "—" : formatCurrency(level);
        // Long amounts get a smaller size. Example: "1.234,56" (8 characters) gets 16sp horizontal
        // or 15sp vertical, while "45,90" gets 18sp or 17sp.
        amountView.setTextSize(display.length() > 7 ? (vertical ? 15 : 16) : (vertical
                ? 17 : 18));
        NumberFormat format = NumberFormat.getNumberInstance(new Locale("pt", "BR"));
        format.setMinimumFractionDigits(0);
        format.setMaximumFractionDigits(1);
        Integer minutes = data.position;
        // Zero, negative and null durations or distances show "—". Distances keep at most one
        // decimal in pt-BR format. Example: 12.0 becomes "12 km" and 5.3 becomes "5,3 km".
        String minuteText = minutes == null || minutes <= 0 ? "— min" : minutes + " min";
        Double km = data.threshold;
        String kmText = km == null || km <= 0 ? "— km" : format.format(km) + " km";
        subtitle = StringUtils.concat(minuteText, " · ", kmText);
        updateSubtitle();
        Integer hour = data.total;
        String hourText = hour == null ? "—" : formatCurrency(hour);
        setValue(valueHour, hourText, data.subtitle);
        Integer km2 = data.count;
        String kmText2 = km2 == null ? "—" : formatCurrency(km2);
        setValue(valueKm, kmText2, data.title);
        Double rating = data.ratio;
        String ratingText = rating == null ? "—" : String.format(new Locale("pt", "BR"), "%.2f", rating);
        setValue(valueRating, ratingText, data.label);
        // The profit text depends on profitMode. "percent" uses width with a "%" suffix, "amount"
        // formats height as currency, and "none" shows "—". A dash forces the neutral indicator;
        // otherwise the indicator takes the overall status tone.
        String profitText = "percent".equals(profitMode) ? data.width == null
                ? "—" : data.width + "%" : "amount".equals(profitMode) ? data.height == null
                        ? "—" : formatCurrency(data.height) : "—";
        setValue(valueProfit, profitText, "—".equals(profitText) ? "empty" : tone);
        // Slot 4 always uses width as a percentage, whatever the mode. applyLayout shows it only
        // when flags 8 and 16 are both set.
        String percentText = data.width == null ? "—" : data.width + "%";
        String percentChip = data.width == null ? "empty" : tone;
        setValue(valueProfitPercent, percentText, percentChip);
    }

    /** Estado inicial do cartão. */
    public final void showEmpty() {
        // Returns the card to classic mode with placeholders. capabilities and the theme are left
        // as they were.
        if (integratedCard != null) integratedCard.setVisibility(GONE);
        integratedMode = false;
        // Clearing lastKey makes the next applyLayout rebuild, even if its key matches the layout
        // built before.
        lastKey = "";
        root.setVisibility(VISIBLE);
        setRiskAreaAlert(null);
        // Each value is reset through setValue, so the stored texts and states are cleared too,
        // and the indicators turn neutral.
        setStatus("empty", "Analisando");
        setPlatform(null);
        amountView.setText("—");
        subtitle = "—";
        updateSubtitle();
        setValue(valueHour, "—", "empty");
        setValue(valueKm, "—", "empty");
        setValue(valueRating, "—", "empty");
        setValue(valueProfit, "—", "empty");
        setValue(valueProfitPercent, "—", "empty");
    }
}
