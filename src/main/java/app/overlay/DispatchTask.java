package app.overlay;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.bridge.ResultCallback;
import br.com.obrevex.copilot.AreasMapActivity;
import br.com.obrevex.copilot.JourneyBubbleService;
import br.com.obrevex.copilot.MainActivity;

import java.time.OffsetDateTime;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import picker.PickerIndex;

/**
 * Runs one deferred job, chosen by the kind that the constructor fixes:
 * 0 fits the areas map's bottom sheet to the screen after its first layout;
 * 1 marks the chosen option of an areas map picker;
 * 2 uploads an area rating (on CommunityReports.executor) and answers on the main thread;
 * 3 handles an OCR that failed on a screenshot: another capture is asked for, then the request ends;
 * 4 shows the camera history on the journey panel;
 * 5 shows the outcome of an entry saved from the journey panel;
 * 7 answers the page's camera_list with the camera state and the recordings (on the worker).
 */
public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public DispatchTask(AreasMapActivity activity, Dialog dialog, LinearLayout shell, ScrollView scroll, String actionText, int kind) {
        this.kind = kind;
        this.owner = activity;
        this.first = dialog;
        this.second = shell;
        this.third = scroll;
        this.fourth = actionText;
    }

    public DispatchTask(AreasMapActivity activity, Button[] buttons, PickerIndex selection, String title, String[] options) {
        this.kind = 1;
        this.owner = activity;
        this.first = buttons;
        this.second = selection;
        this.third = title;
        this.fourth = options;
    }

    public DispatchTask(String areaId, int choice, Context context, String accountHash, StateListener callback) {
        this.kind = 2;
        this.owner = context;
        this.first = areaId;
        this.second = choice;
        this.third = accountHash;
        this.fourth = callback;
    }

    public DispatchTask(ScreenshotCallback owner, OfferData offer, String packageName, String provider, CellDetails request) {
        this.kind = 3;
        this.owner = owner;
        this.first = packageName;
        this.second = provider;
        this.third = request;
        this.fourth = offer;
    }

    public DispatchTask(JourneyBubbleService service, String scope, JSONObject status, JSONArray history, String error, int kind) {
        this.kind = kind;
        this.owner = service;
        this.first = scope;
        this.second = status;
        this.third = history;
        this.fourth = error;
    }

    public DispatchTask(JourneyBubbleService service, String scope, String error, JSONObject result, String entryKind, int kind) {
        this.kind = kind;
        this.owner = service;
        this.first = scope;
        this.second = error;
        this.third = result;
        this.fourth = entryKind;
    }

    public DispatchTask(MainActivity activity, String requestId, String accountHash, RecordingStore store, ResultCallback callback, int kind) {
        this.kind = kind;
        this.owner = activity;
        this.first = requestId;
        this.second = accountHash;
        this.third = store;
        this.fourth = callback;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                AreasMapActivity activity = (AreasMapActivity) owner;
                LinearLayout shell = (LinearLayout) second;
                ScrollView scroll = (ScrollView) third;
                if (!activity.isAlive() || !((Dialog) first).isShowing()) return;
                // The sheet may take at most 85% of the screen height; only the scrolling part
                // gives way, so the header and the action button stay in view.
                int maxHeight = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.85f);
                int overflow = shell.getHeight() - maxHeight;
                if (overflow > 0 && scroll.getHeight() > overflow) {
                    ViewGroup.LayoutParams params = scroll.getLayoutParams();
                    params.height = scroll.getHeight() - overflow;
                    scroll.setLayoutParams(params);
                }
                return;
            }
            case 1: {
                AreasMapActivity activity = (AreasMapActivity) owner;
                Button[] buttons = (Button[]) first;
                int selected = ((PickerIndex) second).index;
                String title = (String) third;
                String[] options = (String[]) fourth;
                for (int i = 0; i < buttons.length; i++) {
                    Button button = buttons[i];
                    if (button == null) continue;
                    boolean chosen = i == selected;
                    button.setSelected(chosen);
                    button.setBackground(activity.createRoundedBackground(chosen ? activity.theme.accentColor : activity.theme.cardColor, 12));
                    button.setTextColor(chosen ? 0xFF17120E : activity.theme.textColor);
                    button.setContentDescription(title + ": " + options[i] + (chosen ? ", selecionado" : ""));
                }
                return;
            }
            case 2: {
                Context context = (Context) owner;
                String areaId = (String) first;
                int choice = (Integer) second;
                String accountHash = (String) third;
                StateListener callback = (StateListener) fourth;
                String message = null;
                boolean ok;
                try {
                    // Choice 2 rates the area as medium risk and 3 as high (the map's levels 2 and 3).
                    CommunityReports.requestWithRefresh(context, accountHash, "/api/areas/community/ratings", "POST",
                            new JSONObject().put("areaId", areaId).put("level", choice));
                    // Kept as the driver's own pending rating, which loadRecentCells shows until a
                    // newer consolidated one comes back.
                    SharedPreferences prefs = context.getSharedPreferences(AccountContext.scopedKey("area_community_v1", accountHash), 0);
                    JSONObject submitted = new JSONObject(prefs.getString("submitted", "{}")).put(areaId, new JSONObject()
                            .put("level", choice).put("contributors", 1).put("pending", true).put("evaluated_at", OffsetDateTime.now().toString()));
                    prefs.edit().putString("submitted", submitted.toString()).apply();
                    ok = true;
                } catch (Exception exception) {
                    message = exception.getMessage();
                    ok = false;
                }
                String finalMessage = message;
                boolean finalOk = ok;
                CommunityReports.mainHandler.post(() -> callback.onStateChanged(finalMessage, finalOk));
                return;
            }
            case 3: {
                ScreenshotCallback callback = (ScreenshotCallback) owner;
                callback.service.requestCapture((String) first, (String) second);
                callback.service.discardCapture((CellDetails) third);
                return;
            }
            case 4:
                JourneyPanelView.onCameraHistory((JourneyBubbleService) owner, (String) first, (JSONObject) second, (JSONArray) third, (String) fourth);
                return;
            case 5:
                JourneyPanelView.onEntrySaved((JourneyBubbleService) owner, (String) first, (String) second, (JSONObject) third, (String) fourth);
                return;
            default: {
                MainActivity activity = (MainActivity) owner;
                String requestId = (String) first;
                String accountHash = (String) second;
                RecordingStore store = (RecordingStore) third;
                JSONObject payload = MainActivity.buildResult(requestId, "", true);
                try {
                    if (!accountHash.equals(AccountContext.hashAccountId(AccountContext.getActiveAccountId(activity)))) {
                        payload = MainActivity.buildResult(requestId, "A conta mudou antes de carregar as gravações.", false);
                    } else {
                        JSONObject state = store.getStatusJson();
                        state.put("permissionsGranted", activity.arePermissionsGranted());
                        payload.put("state", state);
                        payload.put("recordings", store.listRecordings());
                    }
                } catch (JSONException | RuntimeException exception) {
                    payload = MainActivity.buildResult(requestId, "Não foi possível ler o histórico da câmera neste aparelho.", false);
                }
                activity.runOnUiThread(new CommandTask(activity, (ResultCallback) fourth, payload, 9));
            }
        }
    }
}
