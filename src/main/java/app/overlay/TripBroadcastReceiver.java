/*
 * Handles broadcasts for TripRecordingService in two modes. Kind 0 ends an active recording with
 * an error when audio output becomes noisy. Other kinds react to the account-context-changed
 * action: they notify the service when it has a recording store and stop the service otherwise.
 */
package app.overlay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.obrevex.copilot.TripRecordingService;

public final class TripBroadcastReceiver extends BroadcastReceiver {
    public final TripRecordingService service;
    public final int kind;

    public TripBroadcastReceiver(TripRecordingService tripRecordingService, int kind) {
        this.kind = kind;
        this.service = tripRecordingService;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        switch (this.kind) {
            case 0:
                // The platform sends AUDIO_BECOMING_NOISY when audio output is about to change
                // route. Only a non-null recorder counts as a recording in progress, so an idle
                // service ignores it.
                if ("android.media.AUDIO_BECOMING_NOISY".equals(intent.getAction()) && this.service.recorder != null) {
                    this.service.failRecording("A rota de áudio foi interrompida (por exemplo, Bluetooth desconectado). A gravação foi encerrada.");
                    return;
                }
                return;
            default:
                // A null intent, or any other action, is ignored in this mode.
                if (intent != null && "br.com.obrevex.copilot.teste.ACCOUNT_CONTEXT_CHANGED".equals(intent.getAction())) {
                    // With a null recording store, the service stops itself instead of handling
                    // the change.
                    if (this.service.recordingStore != null) {
                        this.service.onAccountChanged();
                        return;
                    } else {
                        this.service.stopSelf();
                        return;
                    }
                }
                return;
        }
    }
}
