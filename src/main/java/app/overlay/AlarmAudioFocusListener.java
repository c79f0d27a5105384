/*
 * Stops the alarm and reports a "focus-lost" failure when the system takes audio focus away,
 * permanently or transiently, while isCurrent still accepts this listener's alarmId. Any other
 * focus change, and any change that arrives after another alarm has become current, leaves
 * playback alone.
 */
package app.overlay;

import android.media.AudioManager;

public final class AlarmAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final SirenPlayer alarmController;
    public final int alarmId;

    public AlarmAudioFocusListener(SirenPlayer alarmController, int alarmId) {
        this.alarmController = alarmController;
        this.alarmId = alarmId;
    }

    @Override // android.media.AudioManager.OnAudioFocusChangeListener
    public final void onAudioFocusChange(int i) {
        SirenPlayer alarmController = this.alarmController;
        // -1 is AUDIOFOCUS_LOSS, -2 is AUDIOFOCUS_LOSS_TRANSIENT
        if (alarmController.isCurrent(this.alarmId) && (i == -1 || i == -2)) {
            alarmController.stopPlayback();
            alarmController.reportFailure("focus-lost", "Alarme interrompido por outro áudio ou chamada.");
        }
    }
}
