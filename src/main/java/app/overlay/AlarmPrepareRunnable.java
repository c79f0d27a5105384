/*
 * Runs one of two alarm preparation steps, chosen by kind: kind 0 passes alarmId to
 * SirenPlayer.setVolume, and any other kind handles a failed prepare.
 */
package app.overlay;

public final class AlarmPrepareRunnable implements Runnable {
    public final int kind;
    public final SirenPlayer alarmController;
    public final int alarmId;

    public AlarmPrepareRunnable(SirenPlayer alarmController, int alarmId, int i) {
        this.kind = i;
        this.alarmController = alarmController;
        this.alarmId = alarmId;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                this.alarmController.setVolume(this.alarmId);
                return;
            default:
                SirenPlayer sirenPlayer = this.alarmController;
                // A failed prepare for an alarm that is no longer current is dropped, so it
                // neither stops nor reports over the newer alarm.
                if (sirenPlayer.isCurrent(this.alarmId)) {
                    sirenPlayer.stopPlayback();
                    sirenPlayer.reportFailure("sound-error", "Não foi possível preparar o alarme. Tente novamente.");
                    return;
                }
                return;
        }
    }
}
