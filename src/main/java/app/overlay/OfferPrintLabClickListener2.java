/*
 * Click listener that switches on the kind given at construction; for every kind, including the
 * default, a click returns without touching the view.
 */
package app.overlay;

import android.view.View;

public final class OfferPrintLabClickListener2 implements View.OnClickListener {
    public final int kind;

    public OfferPrintLabClickListener2(int kind) {
        this.kind = kind;
    }

    private final void handleClick(View view) {
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
        case 0:
            break;
        case 1:
            return;
        default:
        }

    }
}
