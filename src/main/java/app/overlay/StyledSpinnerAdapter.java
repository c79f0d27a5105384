/*
 * Restyles the standard spinner item views with the colors, typefaces and dp sizes of a
 * JourneyPanelView. getView styles the item shown in the closed spinner. getDropDownView styles
 * each row of the open list and marks the row at the spinner's current selection with a tinted
 * background, checkedColor and bold type. The compact flag shrinks text and padding in both.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public final class StyledSpinnerAdapter extends ArrayAdapter {
    public final JourneyPanelView panel;
    public final boolean compact;
    public final Spinner spinner;

    public StyledSpinnerAdapter(JourneyPanelView journeyPanelView, Context context, ArrayList arrayList, boolean z, Spinner spinner) {
        super(context, android.R.layout.simple_spinner_item, arrayList);
        this.panel = journeyPanelView;
        this.compact = z;
        this.spinner = spinner;
    }

    @Override // android.widget.ArrayAdapter, android.widget.BaseAdapter, android.widget.SpinnerAdapter
    public final View getDropDownView(int i, View view, ViewGroup viewGroup) {
        boolean z;
        TextView textView = (TextView) super.getDropDownView(i, view, viewGroup);
        JourneyPanelView journeyPanelView = this.panel;
        textView.setTextColor(journeyPanelView.textColor);
        boolean z2 = this.compact;
        // setTextSize takes scaled pixels: 12.5 in compact mode and 14 otherwise, with 8 or 10 dp
        // of vertical padding to match.
        textView.setTextSize(z2 ? 12.5f : 14.0f);
        textView.setPadding(journeyPanelView.dp(12), journeyPanelView.dp(z2 ? 8 : 10), journeyPanelView.dp(12), journeyPanelView.dp(z2 ? 8 : 10));
        // The selection is read from the spinner each time a row is built, so a recycled row loses
        // an earlier highlight.
        if (i == this.spinner.getSelectedItemPosition()) {
            z = true;
        } else {
            z = false;
        }
        int i2 = journeyPanelView.dropdownColor;
        if (z) {
            // Blend 10% of the accent color into the background of the selected item
            float fraction = Math.max(0.0f, Math.min(1.0f, 0.1f));
            float red = Color.red(i2);
            float remaining = 1.0f - fraction;
            int accent = journeyPanelView.accentColor;
            int mixedRed = Math.round(Color.red(accent) * fraction + red * remaining);
            float green = Color.green(i2) * remaining;
            int mixedGreen = Math.round(Color.green(accent) * fraction + green);
            float blue = Color.blue(i2) * remaining;
            i2 = Color.rgb(mixedRed, mixedGreen, Math.round(Color.blue(accent) * fraction + blue));
        }
        textView.setBackgroundColor(i2);
        // For the selected row this replaces the textColor set earlier with checkedColor.
        textView.setTextColor(z ? journeyPanelView.checkedColor : journeyPanelView.textColor);
        textView.setTypeface(z ? journeyPanelView.boldTypeface : journeyPanelView.regularTypeface);
        return textView;
    }

    @Override // android.widget.ArrayAdapter, android.widget.BaseAdapter, android.widget.Adapter
    public final View getView(int i, View view, ViewGroup viewGroup) {
        TextView textView = (TextView) super.getView(i, view, viewGroup);
        JourneyPanelView journeyPanelView = this.panel;
        textView.setTextColor(journeyPanelView.textColor);
        textView.setTextSize(this.compact ? 12.5f : 14.0f);
        // Gravity 16 is CENTER_VERTICAL; with zero vertical padding, the text sits centered in the
        // height of the closed spinner.
        textView.setGravity(16);
        textView.setPadding(journeyPanelView.dp(7), 0, journeyPanelView.dp(7), 0);
        return textView;
    }
}
