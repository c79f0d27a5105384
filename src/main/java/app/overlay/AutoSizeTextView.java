/*
 * Text view that shrinks its text to fit the width it is measured at, and uses its owning
 * CopilotCardView for dp conversion. textSize keeps the requested size in sp. Each measure pass
 * converts that size to pixels, scales it down in proportion if the text is too wide, caps it at
 * maxTextSize and applies it before the normal measurement.
 */
package app.overlay;

import android.content.Context;
import android.text.Layout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public final class AutoSizeTextView extends TextView {
    public final CopilotCardView owner;
    /**
     * Scratch paint that receives a copy of the view's paint, so measuring with a trial size
     * leaves the real paint untouched.
     */
    public final TextPaint measurePaint = new TextPaint();
    /**
     * Upper bound in pixels; zero or less means no cap.
     */
    public float maxTextSize;
    /**
     * Requested size in sp, 22 by default. Every measure pass starts from this value rather than
     * from the shrunk size, so the text can grow back when more width becomes available.
     */
    public float textSize = 22.0f;

    public AutoSizeTextView(CopilotCardView copilotCardView, Context context) {
        super(context);
        this.owner = copilotCardView;
    }

    // Shrinks the text so that it fits into the available width.
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float applyDimension = TypedValue.applyDimension(2, this.textSize, getResources().getDisplayMetrics());
        int size = (View.MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft()) - getCompoundPaddingRight();
        CopilotCardView copilotCardView = this.owner;
        // Two dp are kept free in addition to the compound padding.
        int availableWidth = size - copilotCardView.dp(2);
        // Mode 0 is UNSPECIFIED, which gives no width limit, so the size is left unchanged in that
        // case.
        if (View.MeasureSpec.getMode(widthMeasureSpec) != 0 && availableWidth > 0) {
            TextPaint textPaint = this.measurePaint;
            textPaint.set(getPaint());
            textPaint.setTextSize(applyDimension);
            float desiredWidth = Layout.getDesiredWidth(getText(), textPaint);
            if (desiredWidth > availableWidth) {
                // Scales linearly: text of 60 px that needs 300 px in 240 px of space becomes 48
                // px.
                applyDimension = (applyDimension * availableWidth) / desiredWidth;
            }
            float maxSize = this.maxTextSize;
            // Unit 0 is pixels. The two-argument setTextSize is not overridden, so textSize keeps
            // the requested sp value.
            setTextSize(0, maxSize > 0.0f ? Math.min(applyDimension, maxSize) : applyDimension);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override // android.widget.TextView
    public final void setTextSize(float size) {
        // Records the sp value that the next onMeasure starts from.
        this.textSize = size;
        super.setTextSize(size);
    }
}
