package app.overlay;

import android.app.Dialog;
import android.content.DialogInterface;

import br.com.obrevex.copilot.AreasMapActivity;

/** Esquece a folha do mapa quando ela é fechada, se ainda for a folha ativa. */
public final class DismissListener implements DialogInterface.OnDismissListener {
    public final AreasMapActivity activity;
    public final Dialog dialog;

    public DismissListener(AreasMapActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface ignored) {
        if (activity.activeDialog == dialog) {
            activity.activeDialog = null;
        }
    }
}
