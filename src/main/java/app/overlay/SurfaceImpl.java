/*
 * Runs one of two deferred jobs, chosen by the kind that the constructor fixes: kind 0 saves the
 * values of the area settings dialog into the stored config, and kind 1 checks a captured frame
 * against an offer and saves it. The generic fields first to seventh hold each constructor's
 * arguments, and run casts them back by position, so a change to either constructor must be
 * matched in the branch that reads it. Kind 1 always recycles its frame, and it frees the capture
 * slot in the shared CaptureSession whenever the capture was not saved.
 */
package app.overlay;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.widget.SeekBar;
import android.widget.Switch;

import br.com.obrevex.copilot.AreasMapActivity;
import br.com.obrevex.copilot.OfferAccessibilityService;

import java.io.Serializable;
import java.util.concurrent.ExecutorService;
import java.util.regex.Pattern;

import org.json.JSONObject;

import choice.ChoiceGroup;

/**
 * Runs either the saving of the area alert settings (kind 0) or the check and capture of an
 * offer seen by the accessibility service (kind 1).
 */
public final class SurfaceImpl implements Runnable {
    /**
     * 0 for the settings save and 1 for the offer capture; any value other than 0 takes the
     * capture branch.
     */
    public final int kind;
    /**
     * Typed Serializable because it holds either the int[] of pause minutes or the String sniffer
     * id, and both are serializable.
     */
    public final Serializable fifth;
    public final ContextWrapper owner;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object sixth;
    public final Object seventh;

    /** @param act screen @param panel settings panel @param sound switch @param volume slider @param repeatSecs values @param repeatPicker picker @param pauseMins values @param pausePicker picker */
    public SurfaceImpl(AreasMapActivity act, SettingsPanel panel, Switch sound, SeekBar volume,
            int[] repeatSecs, ChoiceGroup repeatPicker, int[] pauseMins, ChoiceGroup pausePicker) {
        kind = 0;
        owner = act;
        first = panel;
        second = sound;
        third = volume;
        fourth = repeatSecs;
        sixth = repeatPicker;
        fifth = pauseMins;
        seventh = pausePicker;
    }

    /** @param svc service @param eventPkg event pkg @param out matcher @param offer offer @param frame frame @param snifferId sniffer @param offerId id @param state capture window */
    public SurfaceImpl(OfferAccessibilityService svc, String eventPkg, OfferListener out,
            OfferData offer, Bitmap frame, String snifferId, String offerId,
            CaptureSession state) {
        kind = 1;
        owner = svc;
        first = eventPkg;
        second = out;
        third = offer;
        fourth = frame;
        fifth = snifferId;
        sixth = offerId;
        seventh = state;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                Object settingsPanel = this.first;
                Object sound = this.second;
                Object volume = this.third;
                // The constructor stores the pause minutes in fifth and the repeat picker in
                // sixth, so these reads must keep that crossed order.
                int[] repeatSecs = (int[]) this.fourth;
                Object repeatPicker = this.sixth;
                int[] pauseMins = (int[]) this.fifth;
                Object pausePicker = this.seventh;

                boolean foregroundActive = AreasMapActivity.foregroundActive;
                AreasMapActivity act = (AreasMapActivity) this.owner;
                try {
                    // Starts from the stored config, so selectedIds, mode and areaLevels carry
                    // over and only the dialog values are replaced. Each picker index selects from
                    // its own array, and an index outside that array throws and ends in the
                    // failure toast.
                    JSONObject config = CommunityHelper.buildConfig(act)
                            .put("distance", SettingsPanel.distanceOptions[((SettingsPanel) settingsPanel).distanceBar.getProgress()])
                            .put("sound", ((Switch) sound).isChecked())
                            .put("voice", false)
                            .put("volume", ((SeekBar) volume).getProgress())
                            .put("insideRepeatSeconds", repeatSecs[((ChoiceGroup) repeatPicker).index])
                            .put("pauseMinutes", pauseMins[((ChoiceGroup) pausePicker).index]);
                    // saveSettings checks every value before writing. For example, a distance
                    // outside 50, 100, 200, 500 and 1000 throws, nothing is stored, and the
                    // failure toast is shown. The true argument marks the change as pending cloud
                    // upload.
                    CommunityHelper.saveSettings(act, config, true);
                    // Cached only after a successful save, so a rejected config never replaces the
                    // screen's copy.
                    act.settingsJson = config;
                    ExecutorService executor = CommunityReports.executor;
                    Context applicationContext = act.getApplicationContext();
                    // The sync task gets the application context and the active account hash, so
                    // it does not hold on to the activity.
                    CommunityReports.executor.execute(
                            new SyncTask(0, applicationContext, AccountContext.getActiveAccountHash(applicationContext)));
                    // The dialog closes only on success; after a failure it stays open so the
                    // values can be corrected.
                    act.dismissDialog();
                    act.showToast("Configurações salvas.");
                } catch (Exception ignored) {
                    act.showToast("Não foi possível salvar. Confira as opções.");
                }
                return;
            }
            default: {
                OfferAccessibilityService service = (OfferAccessibilityService) this.owner;
                String offerPkg = (String) this.first;
                OfferListener listener = (OfferListener) this.second;
                OfferData offer = (OfferData) this.third;
                Bitmap frame = (Bitmap) this.fourth;
                String snifferId = (String) this.fifth;
                String offerId = (String) this.sixth;
                CaptureSession state = (CaptureSession) this.seventh;

                Pattern tripMetricPattern = OfferAccessibilityService.TRIP_METRIC_PATTERN;
                boolean saved = false;
                try {
                    // Without a text window for the event's package, matches is false and nothing
                    // is saved.
                    CaptureSession window = (CaptureSession) service.packageStates
                            .get(OfferAccessibilityService.normalizeKey(offerPkg));
                    boolean matches = window != null && listener.matches(
                            offerPkg,
                            AccountContext.hashAccountId(AccountContext.getActiveAccountId(service)),
                            window.text,
                            window.state,
                            window.source,
                            offer);
                    // saveCapture runs only after a match, and its result decides whether the slot
                    // is freed below.
                    saved = matches
                            && service.captureHelper.saveCapture(frame, offer, snifferId, offerId);
                } finally {
                    // Frees the pending capture unless it was saved, also when the check failed.
                    if (!saved) {
                        synchronized (state) {
                            // Clears the slot only while it still belongs to this sniffer id, so a
                            // newer capture that took the slot in the meantime is left alone; the
                            // lock on state keeps this check and the reset together.
                            if (snifferId.equals(state.title)) {
                                state.title = "";
                                state.firstFrameMs = 0L;
                            }
                        }
                    }
                    // This task owns the frame and recycles it in every path, including after a
                    // saved capture.
                    if (!frame.isRecycled()) frame.recycle();
                }
                return;
            }
        }
    }
}
