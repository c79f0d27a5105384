package app.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.SystemClock;

import app.collect.OverlayFrame;
import app.overlay.AccountContext;
import app.overlay.CommunityHelper;
import app.overlay.JourneySync;
import app.overlay.LocationFix;
import app.overlay.RecordingStore;
import app.overlay.SpeechController;

import br.com.obrevex.copilot.CommunityMonitorService;
import br.com.obrevex.copilot.JourneyBubbleService;
import br.com.obrevex.copilot.OfferNotificationService;

import camera.video.VideoSetup;

import java.io.IOException;

import org.json.JSONObject;

/**
 * One runnable for several callers, chosen by kind:
 * 6 the recorder's retry of the video setup, once its surface is ready;
 * 14 a gallery copy of a recording (RecordingStore), then its key is freed;
 * 15 a location fix of the area monitor, applied on the main thread;
 * 16 the camera status JSON applied to the journey bubble's panel;
 * 19 the voice preview of an offer, after its tone;
 * 20 an upload of the journey events queued for an account.
 */
public final class TaskRunnable2 implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public TaskRunnable2(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 6: {
                VideoSetup setup = (VideoSetup) first;
                // A setup cancelled while the surface was pending is not retried.
                if (setup.cancelled) return;
                // The stand-in recorder has its surface at once and needs no further setup, so
                // the attempt is only counted.
                setup.retryCount++;
                return;
            }
            case 14: {
                RecordingStore store = (RecordingStore) first;
                String fileName = (String) second;
                String key = (String) third;
                try {
                    store.saveToGallery(fileName);
                } catch (IOException | RuntimeException error) {
                    store.markGalleryError(fileName, error.getMessage());
                } finally {
                    // Freed on every path, so the same recording can be queued again later.
                    RecordingStore.pendingGalleryKeys.remove(key);
                }
                return;
            }
            case 15: {
                CommunityMonitorService service = (CommunityMonitorService) first;
                LocationFix fix = (LocationFix) second;
                Location location = (Location) third;
                // The monitor may have stopped while the fix was computed on the worker.
                if (!service.canMonitor()) return;
                long now = SystemClock.elapsedRealtime();
                service.lastUpdateTime = now;
                service.lastFixTime = now;
                if (location != null && location.hasBearing()) {
                    service.gpsBearing = (double) location.getBearing();
                    service.gpsBearingTime = now;
                }
                int alertDistance = CommunityHelper.getDistance(service);
                if (fix.area == null) {
                    service.publishState("monitoring", "Sem área selecionada próxima", "Monitoramento local ativo.", null, false);
                    return;
                }
                // The same phases and alert call as the simulation's tick (ServiceTicker mode 0).
                boolean near = fix.inside || fix.distance <= alertDistance;
                String phase = fix.inside ? "inside" : fix.close ? "boundary" : near ? "near" : "monitoring";
                String title = fix.inside ? "Dentro da área monitorada" : near ? "Aproximando da área" : "Área monitorada próxima";
                service.targetBearing = near ? Double.valueOf(fix.bearing) : null;
                service.publishState(phase, title, fix.area.label, service.targetBearing, near);
                if (CommunityMonitorService.muted || CommunityMonitorService.isPaused()) return;
                SharedPreferences prefs = CommunityHelper.getPrefs(service);
                int band = service.alertThrottle.shouldAlert(fix.area.name, Math.max(0.0d, fix.distance), fix.inside, alertDistance,
                        prefs.getString("mode", "normal"), now, prefs.getInt("insideRepeatSeconds", 60));
                // A negative band means no alert for this fix.
                if (band >= 0 && service.locationTracker != null) {
                    service.locationTracker.playAlarm(band, false, null, 2);
                }
                return;
            }
            case 16: {
                JourneyBubbleService service = (JourneyBubbleService) first;
                String accountId = (String) second;
                JSONObject status = (JSONObject) third;
                // A status read for another account, or a failed read, leaves the panel as it is.
                if (status == null || service.overlayPanel == null
                        || !accountId.equals(AccountContext.hashAccountId(AccountContext.getActiveAccountId(service)))) return;
                service.runtimeState = status;
                service.refreshPanel();
                return;
            }
            case 19: {
                OfferNotificationService service = (OfferNotificationService) first;
                OverlayFrame frame = (OverlayFrame) second;
                String decision = (String) third;
                // The offer may have been replaced or dismissed while the tone played.
                if (!service.isOfferReady(frame)) return;
                SpeechController controller = service.previewController;
                if (controller != null) controller.onDecision(decision);
                return;
            }
            default: {
                Context context = (Context) first;
                String accountId = (String) second;
                // Errors stay in the queue for the next run; nothing is shown from here.
                JourneySync.syncPending(context, accountId);
                return;
            }
        }
    }
}
