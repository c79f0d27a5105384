package foreground;

import android.app.Notification;
import android.content.pm.ServiceInfo;

import br.com.obrevex.copilot.CommunityMonitorService;

/** Promoção do monitor de áreas a primeiro plano como serviço de localização (API 29+). */
public final class ForegroundServiceStarter {
    private ForegroundServiceStarter() {
    }

    public static void start(CommunityMonitorService service, Notification notification) {
        // 4963 is the monitor's notification id, the same one the pre-Q branch passes.
        service.startForeground(4963, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
    }
}
