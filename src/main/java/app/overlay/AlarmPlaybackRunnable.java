/*
 * Carries out the two steps after an alarm's MediaPlayer is prepared. Starting hands the player to
 * SirenPlayer, attaches completion and error listeners bound to the same alarmId, sets the volume,
 * starts playback and posts the timeout check with that same player on SirenPlayer.handler. Both
 * steps act only while isCurrent accepts alarmId.
 */
package app.overlay;

import android.media.MediaPlayer;

/**
 * Kind 0 is the playback timeout check, kind 1 starts the prepared player.
 */
public final class AlarmPlaybackRunnable implements Runnable {
    public final int kind;
    public final SirenPlayer alarmController;
    public final int alarmId;
    public final MediaPlayer player;

    /**
     * The three-argument form builds the timeout check; the four-argument form below builds the
     * start step, and its last argument only selects that overload.
     */
    public AlarmPlaybackRunnable(SirenPlayer alarmController, int alarmId, MediaPlayer mediaPlayer) {
        this.kind = 0;
        this.alarmController = alarmController;
        this.alarmId = alarmId;
        this.player = mediaPlayer;
    }

    public AlarmPlaybackRunnable(SirenPlayer alarmController, int alarmId, MediaPlayer mediaPlayer, int i) {
        this.kind = 1;
        this.alarmController = alarmController;
        this.alarmId = alarmId;
        this.player = mediaPlayer;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                SirenPlayer sirenPlayer = this.alarmController;
                // If the alarm is no longer current, or another player has taken this one's place,
                // the check does nothing.
                if (sirenPlayer.isCurrent(this.alarmId) && sirenPlayer.player == this.player) {
                    sirenPlayer.stopPlayback();
                    sirenPlayer.reportFailure("sound-timeout", "O Android não confirmou o fim do alarme. Tente novamente.");
                    return;
                }
                return;
            default:
                SirenPlayer sirenPlayer2 = this.alarmController;
                int i = this.alarmId;
                if (sirenPlayer2.isCurrent(i)) {
                    MediaPlayer mediaPlayer = this.player;
                    // The player is stored before the listeners are attached, because the
                    // listeners compare their callbacks against sirenPlayer2.player.
                    sirenPlayer2.player = mediaPlayer;
                    mediaPlayer.setOnCompletionListener(new AlarmCompletionListener(sirenPlayer2, i));
                    sirenPlayer2.player.setOnErrorListener(new AlarmErrorListener(sirenPlayer2, i));
                    try {
                        // Quadratic volume curve from the 0..100 setting
                        float max = Math.max(0, Math.min(100, sirenPlayer2.volume)) / 100.0f;
                        // For example, a setting of 50 gives 0.5 squared, which is 0.25; a setting
                        // of 150 clamps to 1.0 and a negative setting clamps to silence.
                        float f = max * max;
                        sirenPlayer2.player.setVolume(f, f);
                        sirenPlayer2.player.start();
                        sirenPlayer2.report("playing", "Alarme iniciado. Usa o volume de alarmes do celular.");
                        sirenPlayer2.handler.postDelayed(new AlarmPlaybackRunnable(sirenPlayer2, i, sirenPlayer2.player), 3900L);
                        return;
                    } catch (RuntimeException unused) {
                        // If setVolume or start throws, for example an IllegalStateException, the
                        // attempt ends with a sound-error report.
                        sirenPlayer2.stopPlayback();
                        sirenPlayer2.reportFailure("sound-error", "Não foi possível iniciar o alarme. Tente novamente.");
                        return;
                    }
                }
                // Nothing else takes this prepared player once its alarm is stale, so it is
                // released here.
                this.player.release();
                return;
        }
    }
}
