/*
 * Runs deferred work for the notification service on a snapshot captured when posted. Mode 0 hands
 * the snapshot to onSnapshotRendered. Other modes, posted when the overlay is released at an edge,
 * check that the tracker's latest entry still has the same settings token. Only then do they
 * report a presence change built by getEntryAt from that entry's package, the value 2 and the
 * current time.
 */
package app.overlay;

import android.os.SystemClock;

import app.component.CacheKey;
import br.com.obrevex.copilot.OfferNotificationService;
import camera.video.VideoSurfaceHolder;

public final class ServiceRunnable implements Runnable
{
    public final int mode;
    public final OfferNotificationService service;
    public final SessionSnapshot snapshot;

    public ServiceRunnable(OfferNotificationService service, SessionSnapshot snapshot, int mode)
    {
        this.mode = mode;
        this.service = service;
        this.snapshot = snapshot;
    }

    @Override
    public final void run()
    {
        SessionSnapshot snapshot = this.snapshot;
        OfferNotificationService service = this.service;
        switch (mode)
        {
            case 0:
            {
                int version = OfferNotificationService.stateVersion;
                service.onSnapshotRendered(snapshot);
                return;
            }
            default:
            {
                VideoSurfaceHolder tracker = service.offerTracker;
                CacheKey latest = tracker.getLatestEntry().settings;
                // The token check drops the task when a newer entry has replaced the snapshot
                // between posting and running; snapshot.settings must be non-null, which the touch
                // listener checks before posting.
                if (latest != null && latest.token().equals(snapshot.settings.token()))
                {
                    // elapsedRealtime is monotonic, so wall-clock changes cannot shift the time
                    // passed to the tracker.
                    long now = SystemClock.elapsedRealtime();
                    service.handlePresenceChange(tracker.getEntryAt(
                            (String)latest.packageName,
                            2,
                            now));
                }
                return;
            }
        }
    }
}
