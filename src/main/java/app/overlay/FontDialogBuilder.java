/*
 * AlertDialog builder whose create() builds the dialog and then re-fonts every TextView under its
 * window with the bundled inter font. applyTypeface recurses through ViewGroups. On API 28 and
 * later it keeps each text's weight and italic flag, and on older versions it keeps the style
 * flags.
 */
package app.overlay;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.obrevex.copilot.R;

public final class FontDialogBuilder extends AlertDialog.Builder {

    public FontDialogBuilder(Context context) {
        super(context);
    }

    public FontDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static void applyTypeface(View view, Typeface typeface) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            Typeface font = text.getTypeface();
            text.setTypeface(Build.VERSION.SDK_INT >= 28
                    ? Typeface.create(typeface, font.getWeight(), font.isItalic())
                    : Typeface.create(typeface, font.getStyle()));
        }

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;

            for (int i = 0; i < group.getChildCount(); i++)
                applyTypeface(group.getChildAt(i), typeface);
        }

    }

    @Override
    public AlertDialog create() {
        AlertDialog dialog = super.create();
        // Calling create() on the dialog installs its content views now, so the decor view already
        // holds the text views to restyle before the dialog is shown.
        dialog.create();
        applyTypeface(dialog.getWindow().getDecorView(), getContext().getResources().getFont(R.font.inter));
        return dialog;
    }

}
