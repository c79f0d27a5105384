package handlers;

import app.overlay.LocationForwarder;
import br.com.obrevex.copilot.CommunityMonitorService;

/**
 * Tarefa do monitor postada quando um provedor de localização é desligado (tipo 3): o overlay passa a
 * pedir que a localização seja ligada.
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
                service.publishState("waiting", "Localização desligada",
                        "Ative a localização do aparelho para identificar áreas.", null, false);
                return;
            }
        }
    }
}
