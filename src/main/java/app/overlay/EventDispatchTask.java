/*
 * Forwards one fixed action to the JourneyPanelView, chosen by mode. Mode 0 opens the app, mode 1
 * opens camera settings, and mode 2 asks for the camera to be switched off. Any other mode closes
 * the finance menu and redraws home.
 */
package app.overlay;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventDispatchTask implements Runnable {
    public final int mode;
    public final JourneyPanelView host;

    public EventDispatchTask(JourneyPanelView host, int mode) { this.mode = mode; this.host = host; }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
        host.handleAction("open_app", null);
                return;
            case 1:
        host.handleAction("open_camera_settings", null);
                return;
            case 2:
        JourneyPanelView j = host;
        JSONObject payload = new JSONObject();
        // If put throws, camera_toggle is still sent, but with an empty payload.
        try { payload.put("enabled", false); } catch (JSONException ignored) {}
        j.handleAction("camera_toggle", payload);
                return;
            default:
        host.financeMenuOpen = false;
        host.showHome();
        }
    }
}
