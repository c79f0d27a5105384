/*
 * Mirrors seek bar movement into the volume label as a percentage and passes the same value to the
 * map activity's simulation controller when one exists. The start and stop tracking callbacks do
 * nothing.
 */
package app.overlay;

import android.widget.SeekBar;
import android.widget.TextView;

import br.com.obrevex.copilot.AreasMapActivity;

public final class AlertVolumeSeekListener implements SeekBar.OnSeekBarChangeListener
{
    public final AreasMapActivity activity;
    public final TextView label;

    public AlertVolumeSeekListener(AreasMapActivity activity, TextView label)
    {
        this.activity = activity;
        this.label = label;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
    {
        this.label.setText("Volume do alerta · " + progress + "%");
        // The label updates even without a controller; the volume is only forwarded while a
        // controller is set.
        if (this.activity.simulationController != null)
        {
            this.activity.simulationController.setVolume(progress);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar)
    {
    }
}
