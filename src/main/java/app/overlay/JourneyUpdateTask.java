/*
 * Runs one of two jobs chosen by kind. Kind 0 fetches account state, the current journey and the
 * local recording status in the background and always posts them, along with any error text, to
 * the bubble service's main handler as one StatusUpdateRunnable. Kind 1 forwards a completed
 * capture sequence to the holder's callback. The fields owner, subject, intValue and longValue
 * carry each constructor's arguments, so run must cast them the way the matching constructor
 * stored them.
 */
package app.overlay;

import android.hardware.camera2.CameraCaptureSession;

import api.ApiClient;

import br.com.obrevex.copilot.JourneyBubbleService;

import camera.CaptureHolder;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JourneyUpdateTask implements Runnable {
    public final int kind;
    public final long longValue;
    public final Object owner;
    public final Object subject;
    public final int intValue;

    public JourneyUpdateTask(JourneyBubbleService service, long fallbackNetCents, String accountHash,
            int returnedCommand) {
        kind = 0;
        this.owner = service;
        this.longValue = fallbackNetCents;
        this.subject = accountHash;
        this.intValue = returnedCommand;
    }

    public JourneyUpdateTask(CaptureHolder holder, CameraCaptureSession session, int sequenceId,
            long frameNumber) {
        kind = 1;
        this.owner = holder;
        this.subject = session;
        this.intValue = sequenceId;
        this.longValue = frameNumber;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                String accountHash = (String) subject;
                int instanceCount = JourneyBubbleService.sequence;
                JourneyBubbleService service = (JourneyBubbleService) owner;
                JSONObject accountState = null, currentJourney = null;
                // Starts as the fallback, so a failed state fetch still shows a net figure.
                long walletNetCents = longValue;
                boolean accountScopeAvailable = false;
                String loadError = "";
                JSONArray recordings = null;
                JSONObject recordingStatus = null;
                try {
                    ApiClient client = new ApiClient(service, accountHash);
                    accountState = client.call("/api/state", "GET", null);
                    walletNetCents = JourneyBubbleService.todayNetCents(accountState);
                    JSONObject currentJourneyEnvelope = client.call("/api/journeys/current", "GET", null);
                    // Set only after both fetches succeed. If the journey fetch fails,
                    // walletNetCents may already hold the fetched value while the scope stays
                    // unavailable.
                    accountScopeAvailable = true;
                    currentJourney = currentJourneyEnvelope.optJSONObject("journey");
                } catch (IOException | JSONException error) {
                    loadError = error.getMessage() == null
                            ? "Não foi possível atualizar os atalhos."
                            : error.getMessage();
                }
                try {
                    // Recordings are read only while this hash is still the active account's, so a
                    // task for an account that has since been switched posts null recording data.
                    if (accountHash.equals(AccountContext.hashAccountId(
                            AccountContext.getActiveAccountId(service)))) {
                        RecordingStore store = new RecordingStore(service, accountHash);
                        recordingStatus = store.getStatusJson();
                        recordings = store.listRecordings();
                    }
                } catch (RuntimeException ignored) {
                    // A network or JSON error message set above takes priority over the camera
                    // message.
                    if (loadError.isEmpty()) {
                        loadError = "Não foi possível consultar o estado da câmera neste aparelho.";
                    }
                }
                // Posted in every case, so the bubble is updated on failure too; intValue goes
                // back as the returned command.
                service.mainHandler.post(new StatusUpdateRunnable(
                        service, intValue, accountHash, accountState,
                        walletNetCents, accountScopeAvailable,
                        currentJourney,
                        recordingStatus, recordings, loadError));
                return;
            }
            default:
                ((CameraCaptureSession.CaptureCallback) ((CaptureHolder) owner).callback)
                        .onCaptureSequenceCompleted((CameraCaptureSession) subject, intValue, longValue);
        }
    }
}
