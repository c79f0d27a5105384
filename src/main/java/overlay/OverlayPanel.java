package overlay;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.overlay.CopilotCardView;
import app.overlay.ParsedStops;

/**
 * The panel of one offer-card window: shows the bound content, or the offer card it holds, docked
 * to the left or right, with an optional risk-area alert line.
 */
public class OverlayPanel extends FrameLayout {
    public boolean compact;
    public boolean dockedRight = true;
    public Object riskAreaAlert;
    public final TextView textView;
    /** The offer card shown instead of the text, or null. */
    public final CopilotCardView card;

    public OverlayPanel(Context context, boolean compact) {
        super(context);
        this.compact = compact;
        card = null;
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(Color.argb(230, 20, 20, 20));
        addView(textView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public OverlayPanel(Context context, CopilotCardView card) {
        super(context);
        this.card = card;
        textView = null;
        addView(card, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setDockedSide(boolean right) {
        dockedRight = right;
        if (card != null) {
            card.setDockedSide(right);
        } else {
            textView.setGravity(right ? Gravity.END : Gravity.START);
        }
    }

    public void setRiskAreaAlert(Object alert) {
        riskAreaAlert = alert;
        if (card != null) {
            card.setRiskAreaAlert((ParsedStops) alert);
        }
    }

    public void bindContent(PanelStyle style, PanelActions actions, CharSequence content) {
        if (style != null) {
            textView.setBackgroundColor(style.dark ? Color.argb(style.opacity * 255 / 100, 20, 20, 20)
                    : Color.argb(style.opacity * 255 / 100, 245, 245, 245));
            textView.setTextColor(style.dark ? Color.WHITE : Color.BLACK);
        }
        textView.setText(content);
        setOnClickListener(actions == null ? null : v -> actions.onPanelClicked(this));
    }
}
