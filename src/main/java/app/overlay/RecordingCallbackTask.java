/*
 * Forwards a recording callback to MainActivity: kind 0 reports the recording named by text as no
 * longer available, and any other kind opens it.
 */
package app.overlay;

import br.com.obrevex.copilot.MainActivity;

public final class RecordingCallbackTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final String text;

    /**
     * kind is stored as given, so every value other than 0 opens the recording.
     */
    public RecordingCallbackTask(MainActivity activity, String text, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.activity.updateRecordingStatus(this.text, "A gravação deixou de estar disponível.", false);
                return;
            default:
                this.activity.openRecording(this.text);
                return;
        }
    }
}
