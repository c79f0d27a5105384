/*
 * Turns a MediaPlayer error into a stopped alarm and a "sound-error" failure report, but only when
 * the error belongs to the current alarm and its player.
 */
package app.overlay;

import android.media.MediaPlayer;

public final class AlarmErrorListener implements MediaPlayer.OnErrorListener {
    public final SirenPlayer alarmController;
    public final int alarmId;

    public AlarmErrorListener(SirenPlayer alarmController, int alarmId) {
        this.alarmController = alarmController;
        this.alarmId = alarmId;
    }

    @Override // android.media.MediaPlayer.OnErrorListener
    public final boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
        SirenPlayer alarmController = this.alarmController;
        if (alarmController.isCurrent(this.alarmId) && alarmController.player == mediaPlayer) {
            alarmController.stopPlayback();
            alarmController.reportFailure("sound-error", "O Android interrompeu o alarme. Tente novamente.");
        }
        // Returning true tells MediaPlayer the error was handled, so it does not go on to call the
        // completion listener, even when the error came from a stale player.
        return true;
    }
}
