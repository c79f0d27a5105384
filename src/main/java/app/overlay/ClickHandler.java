/*
 * Click listener shared by two components, with behaviour chosen by kind. Kind 0 forwards the
 * click to MainActivity.onActionClicked. Any other kind treats the target as an
 * OfferNotificationService and, when its latest tracked entry has settings, posts a
 * ServiceRunnable to the service's worker. The target must be the component that matches the kind,
 * because it is cast without a check.
 */
package app.overlay;

import android.content.ContextWrapper;
import android.view.View;

import br.com.obrevex.copilot.MainActivity;
import br.com.obrevex.copilot.OfferNotificationService;

public final class ClickHandler implements View.OnClickListener {
    public final ContextWrapper target;
    public final int kind;

    public ClickHandler(ContextWrapper contextWrapper, int kind) {
        this.kind = kind;
        this.target = contextWrapper;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ContextWrapper contextWrapper = this.target;
        switch (this.kind) {
            case 0:
                long[] retryDelays = MainActivity.retryDelaysMs;
                ((MainActivity) contextWrapper).onActionClicked();
                return;
            default:
                int version = OfferNotificationService.stateVersion;
                OfferNotificationService offerNotificationService = (OfferNotificationService) contextWrapper;
                SessionSnapshot snapshot = offerNotificationService.offerTracker.getLatestEntry();
                // An entry with null settings is ignored. getLatestEntry must return an entry,
                // because snapshot is dereferenced directly.
                if (snapshot.settings != null) {
                    offerNotificationService.postToWorker(new ServiceRunnable(offerNotificationService, snapshot, 1));
                    return;
                }
                return;
        }
    }
}
