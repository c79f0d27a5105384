/*
 * Reacts to a dialog dismissed without a choice, using the mode to decide how the target object is
 * cast and used. Modes 0 to 2 expect a MainActivity and show the same "not activated now" message.
 * Any other mode expects an OverlayWorker and records a cancelled-authorization error on it.
 */
package app.overlay;

import android.content.DialogInterface;

import app.tasks.OverlayWorker;
import br.com.obrevex.copilot.MainActivity;

public final class CancelDialogListener implements DialogInterface.OnCancelListener
{
    public final int mode;
    /**
     * Its type must match the mode; a mismatch throws ClassCastException only when the dialog is
     * cancelled.
     */
    public final Object target;

    public CancelDialogListener(int mode, Object target)
    {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        Object target = this.target;
        switch (mode)
        {
            case 0:
            {
                long[] retryDelaysMs = MainActivity.TIMINGS;
                ((MainActivity)target).showMessage("Copiloto não ativado agora. Você pode concluir o onboarding e configurá-lo depois.");
                return;
            }
            case 1:
            {
                long[] retryDelaysMs = MainActivity.TIMINGS;
                ((MainActivity)target).showMessage("Copiloto não ativado agora. Você pode concluir o onboarding e configurá-lo depois.");
                return;
            }
            case 2:
            {
                long[] retryDelaysMs = MainActivity.TIMINGS;
                ((MainActivity)target).showMessage("Copiloto não ativado agora. Você pode concluir o onboarding e configurá-lo depois.");
                return;
            }
            // Every mode outside 0 to 2, negatives included, is treated as a worker authorization
            // that was cancelled.
            default:
                ((OverlayWorker)target).setError("Autorização cancelada.");
        }
    }
}
