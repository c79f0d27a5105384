package app.overlay;

import br.com.obrevex.copilot.OfferNotificationService;

/**
 * Hands a presence transition to the service on its worker thread: kind 0 applies it
 * (handlePresenceChange), kind 1 keeps the absence timers in line with it (logStateTransition).
 */
public final class StateTask implements Runnable {
    public final OfferNotificationService service;
    public final TransitionEvent transition;
    public final int kind;

    public StateTask(OfferNotificationService service, TransitionEvent transition, int kind) {
        this.service = service;
        this.transition = transition;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.service.handlePresenceChange(this.transition);
                return;
            default:
                this.service.logStateTransition(this.transition);
        }
    }
}
