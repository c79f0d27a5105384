package app.overlay;

import br.com.obrevex.copilot.JourneyBubbleService;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Brings one snapshot load (JourneyUpdateTask kind 0) to the panel on the main thread. A load
 * that is no longer the newest one (hideOverlays and every new load bump pendingRequestId) or that
 * belongs to another account is dropped.
 */
public final class StatusUpdateRunnable implements Runnable {
    public final JourneyBubbleService service;
    public final int requestId;
    public final String accountHash;
    public final JSONObject accountState;
    public final long walletNetCents;
    public final boolean accountScopeAvailable;
    public final JSONObject currentJourney;
    public final JSONObject recordingStatus;
    public final JSONArray recordings;
    public final String loadError;

    public StatusUpdateRunnable(JourneyBubbleService service, int requestId, String accountHash,
            JSONObject accountState, long walletNetCents, boolean accountScopeAvailable,
            JSONObject currentJourney, JSONObject recordingStatus, JSONArray recordings, String loadError) {
        this.service = service;
        this.requestId = requestId;
        this.accountHash = accountHash;
        this.accountState = accountState;
        this.walletNetCents = walletNetCents;
        this.accountScopeAvailable = accountScopeAvailable;
        this.currentJourney = currentJourney;
        this.recordingStatus = recordingStatus;
        this.recordings = recordings;
        this.loadError = loadError;
    }

    @Override
    public final void run() {
        JourneyPanelView panel = service.overlayPanel;
        if (panel == null || requestId != service.pendingRequestId || !accountHash.equals(service.accountScope)
                || !accountHash.equals(AccountContext.hashAccountId(AccountContext.getActiveAccountId(service)))) {
            return;
        }
        if (accountState != null) {
            service.cachedJourney = accountState;
            // The net is held in snapshotTime for the next load's fallback.
            service.snapshotTime = walletNetCents;
            panel.netLoaded = true;
        }
        panel.todayNetCents = panel.netLoaded ? walletNetCents : 0L;
        // Without the journey fetch the previous snapshot stays; a fetched null means no journey.
        if (accountScopeAvailable) service.journeySnapshot = currentJourney;
        if (recordingStatus != null) service.runtimeState = recordingStatus;
        if (recordings != null) service.history = recordings;
        if ("home".equals(panel.currentScreen)) service.refreshPanel();
        else if ("camera_summary".equals(panel.currentScreen)) panel.renderCameraSummary(service.runtimeState, service.history);
        if (!loadError.isEmpty()) panel.setStatus(loadError, true);
        service.refreshNotification();
    }
}
