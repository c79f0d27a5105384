package app.overlay;

import android.os.SystemClock;

import app.component.CacheKey;
import br.com.obrevex.copilot.OfferNotificationService;

/**
 * A step the tablet cards ask of the offer service, on its worker. Kind 6: the card was dragged
 * out of its app's window, so its offer is released as ServiceRunnable releases the overlay's.
 */
public final class ServiceActionTask implements Runnable {
    public final OfferNotificationService service;
    public final int kind;
    public final CacheKey key;

    public ServiceActionTask(OfferNotificationService service, int kind, CacheKey key) {
        this.service = service;
        this.kind = kind;
        this.key = key;
    }

    @Override
    public final void run() {
        OfferNotificationService service = this.service;
        CacheKey key = this.key;
        // Only a card still showing a tracked offer is released.
        if (key == null || !service.offerTracker.contains(key)) return;
        long now = SystemClock.elapsedRealtime();
        TransitionEvent released;
        synchronized (service.offerTracker) {
            released = service.offerTracker.getEntryAt((String) key.packageName, 2, now);
        }
        service.handlePresenceChange(released);
    }
}
