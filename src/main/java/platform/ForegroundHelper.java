package platform;

import android.app.Notification;
import android.content.pm.ServiceInfo;

import br.com.obrevex.copilot.CommunityDemoService;

/** Promoção do simulador a primeiro plano como uso especial (API 34+). */
public final class ForegroundHelper {
    private ForegroundHelper() {
    }

    public static void start(CommunityDemoService service, Notification notification) {
        // 4964 is the simulator's notification id, the same one the older branch passes.
        service.startForeground(4964, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
    }
}
