/*
 * Makes accessibility services present the view as a checkable android.widget.Switch. The checked
 * state is fixed at construction, so a toggle needs a new delegate to announce a changed state.
 */
package app.overlay;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

public final class SwitchAccessibilityDelegate extends View.AccessibilityDelegate {
    public final boolean checked;

    public SwitchAccessibilityDelegate(boolean z) {
        super();
        this.checked = z;
    }

    @Override // android.view.View.AccessibilityDelegate
    public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo accessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
        accessibilityNodeInfo.setClassName("android.widget.Switch");
        accessibilityNodeInfo.setCheckable(true);
        accessibilityNodeInfo.setChecked(this.checked);
    }
}
