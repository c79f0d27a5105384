/*
 * Forwards a dialog button click to the main activity. Mode 1 runs its positive-choice handler and
 * any other mode its alternative-choice handler; the clicked button index is ignored, so the mode
 * alone decides.
 */
package app.overlay;

import android.content.DialogInterface;

import br.com.obrevex.copilot.MainActivity;

public final class ConfirmDialogListener implements DialogInterface.OnClickListener
{
    public final MainActivity activity;
    public final int mode;

    public ConfirmDialogListener(MainActivity activity, int mode)
    {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        long[] retryDelaysMs = MainActivity.TIMINGS;
        if (this.mode == 1)
        {
            this.activity.handlePositiveChoice();
        }
        else
        {
            this.activity.handleAlternativeChoice();
        }
    }
}
