/*
 * Handles a button press on onboarding dialogs of the main activity, with the behaviour chosen by
 * the mode fixed at construction. Modes 0, 2 and 3 only show a "not activated now" message. Mode 1
 * marks restricted settings as requested and opens this app's details screen. Any other mode opens
 * the general accessibility settings, and shows a fallback message if the screen cannot be opened.
 */
package app.overlay;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import br.com.obrevex.copilot.MainActivity;

public final class ActivityDialogClickListener implements DialogInterface.OnClickListener
{
    /**
     * Selects the branch in onClick; any value other than 0 to 3, negatives included, falls to the
     * accessibility-settings branch.
     */
    public final int mode;
    public final MainActivity activity;

    public ActivityDialogClickListener(MainActivity activity, int mode)
    {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        MainActivity activity = this.activity;
        switch (mode)
        {
            case 0:
            {
                long[] retryDelaysMs = MainActivity.TIMINGS;
                activity.showMessage("Copiloto não ativado agora. Você pode concluir o onboarding e permitir as configurações restritas depois.");
                return;
            }
            case 1:
            {
                // The flag and the step are stored before openSettings is tried, so they stay set
                // even when opening fails and only the message is shown.
                activity.restrictedSettingsRequested = true;
                activity.settingsStep = 3;
                // Targets this app's own details page through a "package:" URI built from the
                // running package name.
                Intent settingsIntent = new Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + activity.getPackageName()));
                // openSettings reports false when the screen could not be opened; the user is then
                // told to go on and configure later.
                if (!activity.openSettings(settingsIntent, "restricted_settings")) activity.showMessage("O Android não abriu as informações do Trajeto. Continue e configure o Copiloto depois.");
                return;
            }
            case 2:
            {
                long[] retryDelaysMs = MainActivity.TIMINGS;
                activity.showMessage("Copiloto não ativado agora. Você pode concluir o onboarding e configurá-lo depois.");
                return;
            }
            case 3:
            {
                long[] retryDelaysMs = MainActivity.TIMINGS;
                activity.showMessage("Copiloto não ativado agora. O restante do Trajeto já pode ser usado; ative o Copiloto depois pela tela inicial.");
                return;
            }
            default:
            {
                // The general accessibility branch records step 4, one past the
                // restricted-settings step.
                activity.settingsStep = 4;
                if (!activity.openSettings(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), "accessibility_general")) activity.showMessage("O Android não abriu a Acessibilidade. Continue o onboarding e ative o Trajeto Radar manualmente em Configurações > Acessibilidade.");
                return;
            }
        }
    }
}
