package app.overlay;

import android.app.Service;

import app.camera.CameraHandle;
import app.concurrent.ResultFuture;
import br.com.obrevex.copilot.OfferAccessibilityService;
import br.com.obrevex.copilot.TripRecordingService;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;

public final class DeferredAction implements Runnable {
    public final int mode;
    public final Service context;
    public final long key;
    public final Object action;

    public DeferredAction(Service service, long key, Object obj, int i) {
        this.mode = i;
        this.context = service;
        this.key = key;
        this.action = obj;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                // Two-argument remove drops the entry only if it is still this one, so a newer
                // entry under the same key is neither removed nor recycled.
                ConcurrentHashMap screenshotCache = ((OfferAccessibilityService) this.context).screenshotCache;
                PendingCallback entry = (PendingCallback) this.action;
                if (screenshotCache.remove(this.key, entry)) {
                    OfferAccessibilityService.recycleEntry(entry);
                }
                return;
            }
            default: {
                ResultFuture future = (ResultFuture) this.action;
                TripRecordingService tripService = (TripRecordingService) this.context;
                boolean z = tripService.destroyed;
                // Acts only if the service is not destroyed and currentGeneration still equals the
                // generation this action was created with.
                if (!z && this.key == tripService.currentGeneration) {
                    tripService.initializing = false;
                    tripService.pendingInit = null;
                    if (!z && !tripService.paused) {
                        try {
                            tripService.cameraSource = (CameraHandle) future.get();
                            tripService.startCamera();
                        } catch (InterruptedException ex) {
                            // Restores the interrupt flag before reporting the error.
                            Thread.currentThread().interrupt();
                            tripService.showError("A inicialização da câmera foi interrompida.");
                        } catch (ExecutionException | RuntimeException race) {
                            tripService.showError("A câmera está ocupada ou indisponível neste aparelho.");
                        }
                    } else if (!z) {
                        tripService.applyConfig(tripService.pendingConfig);
                    }
                }
                return;
            }
        }
    }
}
