/*
 * Runs when the preferences form is saved. It reads every field of the form, converts and
 * validates the values, and writes them over a copy of the current preferences. If the panel is
 * idle, it marks the panel busy and sends save_copilot_preferences with the result. Keys in prefs
 * that the form does not set are carried over unchanged. If any parse or put throws IOException or
 * JSONException, nothing is sent and the exception message is shown as an error status.
 */
package app.overlay;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import api.ApiClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class SavePreferencesTask implements Runnable {
    public final JourneyPanelView host;
    /**
     * Snapshot of the current preferences. run edits a copy of it, never this object.
     */
    public final JSONObject prefs;
    public final EditText fuelPriceField;
    public final EditText targetHourField;
    public final EditText attentionHourField;
    public final EditText targetKmField;
    public final EditText attentionKmField;
    public final EditText consumptionField;
    public final EditText minRatingField;
    public final EditText attentionRatingField;
    public final CheckBox voiceAlertsBox;
    public final CheckBox soundAlertsBox;
    public final CheckBox centerNotificationsBox;
    public final Spinner criteriaSpinner;
    public final Spinner overflyCardSpinner;
    public final Spinner overflyLayoutSpinner;
    public final Spinner overflyThemeSpinner;
    public final Spinner soundProfileSpinner;

    public SavePreferencesTask(
        JourneyPanelView host,
        JSONObject prefs,
        EditText fuelPriceField,
        EditText targetHourField,
        EditText attentionHourField,
        EditText targetKmField,
        EditText attentionKmField,
        EditText consumptionField,
        EditText minRatingField,
        EditText attentionRatingField,
        CheckBox voiceAlertsBox,
        CheckBox soundAlertsBox,
        CheckBox centerNotificationsBox,
        Spinner criteriaSpinner,
        Spinner overflyCardSpinner,
        Spinner overflyLayoutSpinner,
        Spinner overflyThemeSpinner,
        Spinner soundProfileSpinner
    ) {
        this.host = host;
        this.prefs = prefs;
        this.fuelPriceField = fuelPriceField;
        this.targetHourField = targetHourField;
        this.attentionHourField = attentionHourField;
        this.targetKmField = targetKmField;
        this.attentionKmField = attentionKmField;
        this.consumptionField = consumptionField;
        this.minRatingField = minRatingField;
        this.attentionRatingField = attentionRatingField;
        this.voiceAlertsBox = voiceAlertsBox;
        this.soundAlertsBox = soundAlertsBox;
        this.centerNotificationsBox = centerNotificationsBox;
        this.criteriaSpinner = criteriaSpinner;
        this.overflyCardSpinner = overflyCardSpinner;
        this.overflyLayoutSpinner = overflyLayoutSpinner;
        this.overflyThemeSpinner = overflyThemeSpinner;
        this.soundProfileSpinner = soundProfileSpinner;
    }

    @Override
    public final void run() {
        JourneyPanelView j = host;
        try {
            JSONObject payload;
            try {
                // Makes a deep copy through a string round-trip. If the copy fails, the save goes
                // on from an empty object, which loses the keys the form does not set.
                payload = new JSONObject(prefs.toString());
            } catch (JSONException ignored) {
                payload = new JSONObject();
            }
            // Fields are parsed in form order and the first failure ends the run, so only that
            // field's message is shown. The two attention floors are required. The target and fuel
            // price fields go through parseCents instead.
            long fuelPriceCents = ApiClient.parseCents(fuelPriceField.getText().toString());
            long targetHourCents = ApiClient.parseCents(targetHourField.getText().toString());
            long attentionHourCents = ApiClient.parseRequiredCents(attentionHourField.getText().toString(),
                "Informe o piso de atenção por hora.");
            long targetKmCents = ApiClient.parseCents(targetKmField.getText().toString());
            long attentionKmCents = ApiClient.parseRequiredCents(attentionKmField.getText().toString(),
                "Informe o piso de atenção por KM.");
            // parseConsumption and parseRatio run before any put, so invalid text leaves the
            // payload unused.
            double consumption = JourneyPanelView.parseConsumption(consumptionField.getText().toString());
            double minRating = JourneyPanelView.parseRatio(minRatingField.getText().toString(),
                "Informe a nota mínima desejada.");
            double attentionRating = JourneyPanelView.parseRatio(attentionRatingField.getText().toString(),
                "Informe a nota de atenção.");
            payload.put("fuelPriceCents", fuelPriceCents);
            payload.put("consumption", consumption);
            payload.put("voiceAlerts", voiceAlertsBox.isChecked());
            payload.put("soundAlerts", soundAlertsBox.isChecked());
            // Vibration is always saved as off, whatever prefs held.
            payload.put("vibrationAlerts", false);
            payload.put("centerNotifications", centerNotificationsBox.isChecked());
            // Each spinner is read with its own fallback value, which is what gets saved when
            // selectedValue falls back.
            payload.put("criteriaMode", JourneyPanelView.selectedValue(criteriaSpinner, "both"));
            payload.put("overflyCardMode", JourneyPanelView.selectedValue(overflyCardSpinner, "both"));
            payload.put("overflyLayout", JourneyPanelView.selectedValue(overflyLayoutSpinner, "horizontal"));
            payload.put("overflyTheme", JourneyPanelView.selectedValue(overflyThemeSpinner, "dark"));
            payload.put("soundProfile", JourneyPanelView.selectedValue(soundProfileSpinner, "bell"));
            payload.put("targetHourCents", targetHourCents);
            payload.put("attentionHourCents", attentionHourCents);
            payload.put("targetKmCents", targetKmCents);
            payload.put("attentionKmCents", attentionKmCents);
            payload.put("minPassengerRating", minRating);
            payload.put("attentionPassengerRating", attentionRating);
            // Fills superRatingMin from the minimum rating only when superEnabled is true, the key
            // is missing or JSON null, and the criteria mode passes isRatingKey. For example, with
            // minRating 4.8 and no existing value, superRatingMin becomes 4.8. An existing value
            // is kept.
            if (payload.optBoolean("superEnabled", false) && payload.isNull("superRatingMin")
                && JourneyPanelView.isRatingKey(JourneyPanelView.selectedValue(criteriaSpinner, "both"))) {
                payload.put("superRatingMin", minRating);
            }
            // If the panel is already loading, the validated payload is dropped without any
            // message. setBusy runs before handleAction, so the saving state is set before the
            // action is sent.
            if (!j.loading) {
                j.setBusy("Salvando na sua conta…", true);
                j.handleAction("save_copilot_preferences", payload);
            }
        } catch (IOException | JSONException error) {
            // Shows the message from whichever parser or put failed as an error status. The panel
            // is not marked busy.
            j.setStatus(error.getMessage(), true);
        }
    }
}
