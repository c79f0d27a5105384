package handlers;

import android.location.LocationManager;

import app.overlay.LocationForwarder;
import br.com.obrevex.copilot.CommunityMonitorService;

/**
 * Tarefa do monitor postada quando um provedor de localização é desligado (tipo 3): sem nenhum
 * provedor ligado, o overlay passa a pedir que a localização seja ligada.
 */
public final class LongPressTask implements Runnable {
    public final int kind;
    public final Object owner;

    public LongPressTask(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            default: {
                CommunityMonitorService service = (CommunityMonitorService) ((LocationForwarder) owner).target;
                LocationManager manager = service.getSystemService(LocationManager.class);
                if (manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                        || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
                    return;
                }
                service.publishState("waiting", "Localização desligada",
                        "Ative a localização do aparelho para identificar áreas.", null, false);
                return;
            }
        }
    }
}
