/*
 * Calls resetViews on the print lab activity whenever a platform is picked in the spinner. When an
 * image is already loaded, the status asks the user to analyze again, because the earlier reading
 * used the previous platform.
 */
package app.overlay;

import android.view.View;
import android.widget.AdapterView;

import br.com.obrevex.copilot.OfferPrintLabActivity;

public final class PlatformSelectionListener implements AdapterView.OnItemSelectedListener {
    public final OfferPrintLabActivity activity;

    public PlatformSelectionListener(OfferPrintLabActivity offerPrintLabActivity) {
        this.activity = offerPrintLabActivity;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView adapterView, View view, int i, long j) {
        int textColor = OfferPrintLabActivity.TEXT_COLOR;
        OfferPrintLabActivity offerPrintLabActivity = this.activity;
        offerPrintLabActivity.resetViews();
        // With no selectedBitmap there is nothing to analyze again, so the status text is not
        // touched here.
        if (offerPrintLabActivity.selectedBitmap != null) {
            offerPrintLabActivity.statusText.setText("Plataforma alterada. Toque em Analisar novamente.");
        }
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView adapterView) {
    }
}
