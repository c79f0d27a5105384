package tasks;

import br.com.obrevex.copilot.CommunityMonitorService;

import org.json.JSONObject;

/**
 * Entrega ao serviço, na thread principal, os níveis por área que o LocationForwarder recalculou
 * (tipo 23): ficam em lastPayload até o próximo recálculo.
 */
public final class TaskRunnable implements Runnable {
    public final CommunityMonitorService service;
    public final int kind;
    public final Object value;

    public TaskRunnable(CommunityMonitorService service, int kind, Object value) {
        this.service = service;
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            default:
                if (!service.stopped) {
                    service.lastPayload = (JSONObject) value;
                }
                return;
        }
    }
}
