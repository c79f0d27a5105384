package app.overlay;

import android.graphics.Bitmap;

/** A screenshot kept for a while after its offer was read, to be saved as evidence once the offer is confirmed. */
public final class PendingCallback {
    public final Bitmap bitmap;
    public final OfferListener listener;
    public final OfferData offer;
    public final String packageName;

    public PendingCallback(Bitmap bitmap, OfferListener listener, OfferData offer, String packageName) {
        this.bitmap = bitmap;
        this.listener = listener;
        this.offer = offer;
        this.packageName = packageName;
    }
}
