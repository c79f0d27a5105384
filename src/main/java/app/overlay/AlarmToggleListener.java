/*
 * Reacts to the alarm switch on the areas map screen. Turning it off stops the siren player held
 * by the activity. Either way, the action button is then enabled or dimmed and the status text is
 * swapped to match the new state.
 */
package app.overlay;

import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import br.com.obrevex.copilot.AreasMapActivity;

public final class AlarmToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final AreasMapActivity activity;
    public final Button actionButton;
    public final TextView statusText;

    public AlarmToggleListener(AreasMapActivity activity, Button actionButton, TextView statusText) {
        this.activity = activity;
        this.actionButton = actionButton;
        this.statusText = statusText;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        AreasMapActivity areasMapActivity = this.activity;
        // Only the off transition stops playback; if the activity has no player yet, nothing is
        // stopped.
        if (!isChecked) {
            SirenPlayer alarmController = areasMapActivity.simulationController;
            if (alarmController != null) {
                alarmController.stopPlayback();
            }
        } else {
            boolean foregroundActive = AreasMapActivity.foregroundActive;
            areasMapActivity.getClass();
        }
        Button button = this.actionButton;
        // The button follows the switch exactly, so it is usable only while the alarm is on, and
        // alpha 0.5 makes the disabled state visible.
        button.setEnabled(isChecked);
        button.setAlpha(isChecked ? 1.0f : 0.5f);
        String message = isChecked ? "Sem voz. Usa também o volume de alarmes do celular." : "Alarme desligado. Ative para testar.";
        this.statusText.setText(message);
    }
}
