package app.overlay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.obrevex.copilot.JourneyBubbleService;

/**
 * The bubble service's receivers, chosen by kind. Kind 1: the active account changed (the
 * overlays of the old account go, and the service is told again, so it stops when the new state
 * has no runtime) or the bubble's appearance changed (the bubble is redrawn). Kind 0: the camera
 * permission screen's result for this account; an error shows on the panel, a grant reads the
 * camera state again.
 */
public final class ReceiverAction extends BroadcastReceiver {
    public final JourneyBubbleService service;
    public final int kind;

    public ReceiverAction(JourneyBubbleService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? "" : String.valueOf(intent.getAction());
        switch (kind) {
            case 1:
                if ("br.com.obrevex.copilot.teste.bubble.APPEARANCE_CHANGED".equals(action)) {
                    if (service.bubbleLayout != null) service.showBubble();
                    return;
                }
                service.removeOverlays();
                JourneyBubbleService.sendForegroundState(service, null);
                return;
            default: {
                String scope = intent == null ? "" : String.valueOf(intent.getStringExtra("accountScope"));
                if (service.overlayPanel == null || !scope.equals(service.accountScope)) return;
                String error = intent.getStringExtra("error");
                service.overlayPanel.clearPendingAction("camera_toggle");
                if (error != null && !error.trim().isEmpty()) {
                    service.overlayPanel.setBusy(null, false);
                    service.overlayPanel.setStatus(error.trim(), true);
                } else {
                    service.scheduleSync();
                }
            }
        }
    }
}
