package app.overlay;

import android.os.SystemClock;

import br.com.obrevex.copilot.CommunityMonitorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tarefas do monitor de áreas por tipo: 1 nova leitura da bússola (atualiza a seta), 2 carga da base
 * territorial na thread de trabalho e início das atualizações de localização, 6 redesenho do
 * overlay após uma pausa.
 */
public final class CommunityMonitorTask implements Runnable, OrientationSink {
    public final CommunityMonitorService service;
    public final int kind;

    public CommunityMonitorTask(CommunityMonitorService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1:
                service.updateDirection();
                return;
            case 2: {
                TerritoryIndex index;
                try {
                    index = new TerritoryIndex(service);
                } catch (Exception | LinkageError error) {
                    service.mainHandler.post(new StatusUpdater(service, 4));
                    return;
                }
                synchronized (service.lock) {
                    if (service.stopped || !service.canMonitor()) return;
                    service.territoryIndex = index;
                    service.startTime = 0L;
                    try {
                        // The first request uses the current interval; LocationForwarder changes it
                        // with the distance to the nearest area.
                        for (String provider : new String[]{"gps", "network"}) {
                            if (service.locationManager.getAllProviders().contains(provider)) {
                                service.locationManager.requestLocationUpdates(provider, service.intervalMs, 0.0f,
                                        service.locationListener, service.workerThread.getLooper());
                            }
                        }
                    } catch (SecurityException | IllegalArgumentException error) {
                        service.mainHandler.post(new StatusUpdater(service, 5));
                        return;
                    }
                }
                service.mainHandler.post(new StatusUpdater(service, 3));
                return;
            }
            default: {
                // The state carries the pause (muted, pausedSeconds); the overlay reads the monitor's own.
                JSONObject state = service.state;
                try {
                    state.put("muted", CommunityMonitorService.isPaused());
                    state.put("pausedSeconds", CommunityMonitorService.isPaused()
                            ? Math.max(0L, (CommunityMonitorService.pauseUntilMs - SystemClock.elapsedRealtime()) / 1000L)
                            : 0L);
                } catch (JSONException ignored) {
                    // best-effort
                }
                AlertOverlay overlay = service.callback;
                if (overlay != null) overlay.update(state);
                return;
            }
        }
    }
}
