package app.overlay;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import br.com.obrevex.copilot.R;

public final class SettingsPanel extends LinearLayout {
    /**
     * Allowed radii in meters. The seek bar works on indexes 0 to 4, not on meters.
     */
    public static final int[] distanceOptions = {50, 100, 200, 500, 1000};

    public final TextView valueLabel;
    public final SeekBar distanceBar;

    /** Cria o seletor “Avisar ao se aproximar” com o raio inicial informado. */
    public SettingsPanel(Context context, ThemePalette palette, int radiusMeters) {
        super(context);
        setOrientation(VERTICAL);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(context);
        int i;
        title.setText("Avisar ao se aproximar");
        title.setTextSize(13f);
        title.setTextColor(palette.dividerColor);
        title.setTypeface(context.getResources().getFont(R.font.raleway_bold), android.graphics.Typeface.BOLD);
        title.setMinLines(1);
        title.setMaxLines(2);
        title.setPadding(0, dp(8), dp(8), dp(8));
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        i = 1;
        valueLabel = new TextView(context);
        valueLabel.setTextSize(16f);
        valueLabel.setTextColor(palette.dividerColor);
        valueLabel.setTypeface(context.getResources().getFont(R.font.raleway_bold), android.graphics.Typeface.BOLD);
        valueLabel.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        valueLabel.setMinLines(i);
        valueLabel.setIncludeFontPadding(true);
        valueLabel.setMinWidth(dp(68));
        valueLabel.setMinHeight(dp(44));
        valueLabel.setPadding(dp(4), dp(6), 0, dp(6));
        header.addView(valueLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        distanceBar = new SeekBar(context);
        distanceBar.setMax(distanceOptions.length - 1);
        // A radius not listed in distanceOptions falls back to index 3, which is 500 m.
        int selected = 3;
        int index = 0;
        while (index < distanceOptions.length) {
            if (distanceOptions[index] == radiusMeters) {
                selected = index;
            }
            index++;
        }
        // Progress is set before the listener is attached, so the listener does not fire for it.
        // refreshLabel is called explicitly below instead.
        distanceBar.setProgress(selected);
        distanceBar.setProgressTintList(ColorStateList.valueOf(palette.accentColor));
        distanceBar.setThumbTintList(ColorStateList.valueOf(palette.accentColor));
        addView(distanceBar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));

        refreshLabel();
        distanceBar.setOnSeekBarChangeListener(new RadiusSeekListener(this));
    }

    public final int dp(int value) {
        // Converts dp to pixels with rounding. For example, 48 at density 2.75 gives 132.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public final void refreshLabel() {
        // Only the 1000 step is shown in km; the others show as meters, such as "500 m". The same
        // label is repeated in the content description.
        String label = distanceOptions[distanceBar.getProgress()] == 1000
                ? "1 km"
                : distanceOptions[distanceBar.getProgress()] + " m";
        valueLabel.setText(label);
        distanceBar.setContentDescription("Avisar ao se aproximar: " + label);
    }
}
