// Stand-in for androidx.appcompat's ListPopupWindow under the name the code calls: its popup window,
// laid out again against the anchor on update() and closed by dismiss().
package app.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class LocationFix {
    public final PopupWindow popup;
    public View anchor;

    public LocationFix(Context context) {
        this.popup = new PopupWindow(context);
    }

    /** Lays the shown popup out again against its anchor, or shows it if it is hidden. */
    public void update() {
        if (anchor == null) {
            popup.update();
            return;
        }
        int width = popup.getWidth() > 0 ? popup.getWidth() : anchor.getWidth();
        int height = popup.getHeight() > 0 ? popup.getHeight() : ViewGroup.LayoutParams.WRAP_CONTENT;
        if (popup.isShowing()) {
            popup.update(anchor, width, height);
        } else {
            popup.setWidth(width);
            popup.setHeight(height);
            popup.showAsDropDown(anchor);
        }
    }

    public void dismiss() {
        popup.dismiss();
    }
}
