/*
 * Refreshes the owner SettingsPanel's label on every progress change, whether or not the user
 * caused it; touch start and stop do nothing.
 */
package app.overlay;

import android.widget.SeekBar;

public final class RadiusSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final SettingsPanel owner;

    public RadiusSeekListener(SettingsPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        owner.refreshLabel();
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
