package app.overlay;

import android.content.res.ColorStateList;
import android.widget.ImageView;

public final class TintedImageView extends ImageView {
    public TintedImageView(JourneyPanelView journeyPanelView, int kind, int tint) {
        super(journeyPanelView.getContext());
        setImageResource(JourneyPanelView.iconForKind(kind));
        setImageTintList(ColorStateList.valueOf(tint));
        setScaleType(ScaleType.CENTER_INSIDE);
    }
}
