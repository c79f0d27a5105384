package app.overlay;

import android.widget.SeekBar;

public final class RadiusSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final RadiusPicker owner;

    public RadiusSeekListener(RadiusPicker owner) {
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
