package app.overlay;

import android.view.View;

import br.com.obrevex.copilot.JourneyBubbleService;

import api.ApiClient;
import app.tasks.TaskRunnable2;
import app.tasks2.BackgroundTask;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ScopedTask implements Runnable {
    public final JourneyBubbleService service;
    public final String accountId;
    public final int mode;

    public ScopedTask(JourneyBubbleService service, String accountId, int mode) {
        this.mode = mode;
        this.service = service;
        this.accountId = accountId;
    }

    @Override
    public void run() {
        // Modes 0 to 3 do blocking reads, then post their results to mainHandler. Mode 4 and the
        // default touch the panel directly, so they must run on the main thread.
        switch (mode) {
            case 0:
                JSONObject state = null;
                String err = "";

                try {
                    ApiClient api = new ApiClient(service, accountId);
                    state = api.call("/api/state", "GET", null);
                } catch (IOException | JSONException e) {
                    // A null exception message becomes fixed text. An empty err means the load
                    // succeeded.
                    err = e.getMessage() == null ? "Não foi possível carregar as preferências." : e.getMessage();
                }

                JSONObject finalState = state;
                String finalErr = err;
                service.mainHandler.post(new BackgroundTask(service, accountId, finalState, finalErr, 8));
                break;

            case 1:
                JSONObject cameraStatus = null;
                try {
                    cameraStatus = new RecordingStore(service, accountId).getStatusJson();
                } catch (RuntimeException ignored) {
                }
                JSONObject finalCameraStatus = cameraStatus;
                service.mainHandler.post(new TaskRunnable2(service, accountId, finalCameraStatus, 16));
                break;

            case 2:
                JSONObject statusHistory = null;
                JSONArray historyList = null;
                String err2 = "";

                try {
                    RecordingStore store = new RecordingStore(service, accountId);
                    statusHistory = store.getStatusJson();
                    historyList = store.listRecordings();
                } catch (RuntimeException e) {
                    err2 = "Não foi possível ler o histórico da câmera neste aparelho.";
                }

                JSONObject finalStatusHistory = statusHistory;
                JSONArray finalHistoryList = historyList;
                String finalErr2 = err2;
                service.mainHandler.post(new DispatchTask(service, accountId, finalStatusHistory, finalHistoryList, finalErr2, 4));
                break;

            case 3:
                JSONObject cameraStatus2 = null;
                JSONArray historyList2 = null;

                try {
                    RecordingStore store = new RecordingStore(service, accountId);
                    cameraStatus2 = store.getStatusJson();
                    // Recordings are listed only while the camera_summary screen is showing.
                    // Otherwise the list is posted as null.
                    if (service.overlayPanel != null && "camera_summary".equals(service.overlayPanel.currentScreen)) {
                        historyList2 = store.listRecordings();
                    }
                } catch (RuntimeException ignored) {
                }

                JSONObject finalCameraStatus2 = cameraStatus2;
                JSONArray finalHistoryList2 = historyList2;
                service.mainHandler.post(new BackgroundTask(service, accountId, finalCameraStatus2, finalHistoryList2, 9));
                break;

            case 4:
                // The panel is hidden only when this task's account matches the current scope.
                // Tasks for another account do nothing.
                boolean invisible = service.overlayPanel != null && accountId.equals(service.accountScope);
                if (invisible) {
                    service.overlayPanel.setVisibility(View.INVISIBLE);
                }
                break;

            default:
                // accountId is compared with the hashed active account id, so it must hold the
                // hashed form.
                boolean updateLauncher = service.overlayPanel != null && accountId.equals(AccountContext.hashAccountId(AccountContext.getActiveAccountId(service)));

                if (updateLauncher) {
                    service.ensureLauncher();
                }
                break;
        }
    }
}
