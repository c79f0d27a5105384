/*
 * Makes a view present itself to accessibility services as a checkable radio button whose checked
 * state follows the view's selected state, not a checked flag.
 */
package app.overlay;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

public final class RadioAccessibilityDelegate extends View.AccessibilityDelegate
{
    @Override
    public final void onInitializeAccessibilityNodeInfo(View v, AccessibilityNodeInfo info)
    {
        super.onInitializeAccessibilityNodeInfo(v, info);
        info.setCheckable(true);
        info.setChecked(v.isSelected());
        info.setClassName("android.widget.RadioButton");
    }
}
