/*
 * Handles the natural end of alarm playback by stopping the controller and reporting "completed".
 */
package app.overlay;

import android.media.MediaPlayer;

public final class AlarmCompletionListener implements MediaPlayer.OnCompletionListener {
    public final SirenPlayer alarmController;
    public final int alarmId;

    public AlarmCompletionListener(SirenPlayer alarmController, int alarmId) {
        this.alarmController = alarmController;
        this.alarmId = alarmId;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public final void onCompletion(MediaPlayer mediaPlayer) {
        SirenPlayer alarmController = this.alarmController;
        // Both the alarm id and the player identity must match, so a late callback from a
        // MediaPlayer that no longer sits in alarmController.player cannot stop a newer one.
        if (alarmController.isCurrent(this.alarmId) && alarmController.player == mediaPlayer) {
            alarmController.stopPlayback();
            alarmController.report("completed", "Reprodução do alarme encerrada.");
        }
    }
}
