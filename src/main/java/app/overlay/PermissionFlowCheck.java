/*
 * Checks whether one permission step of the activity's permission flow has been granted, and moves
 * the flow on if so. Each instance is tied to a permission kind, a flow generation and an attempt
 * number. It does nothing once the flow has ended, moved to another permission or restarted under
 * a new generation. While the permission is still off, it reschedules itself through the activity
 * until the next attempt number would reach 5. It then lets the activity handle the timeout, or
 * shows guidance to the user.
 */
package app.overlay;

import android.provider.Settings;

import br.com.obrevex.copilot.MainActivity;

public final class PermissionFlowCheck implements Runnable {
    public final MainActivity activity;
    public final int permissionKind;
    public final int generation;
    public final int attempt;

    public PermissionFlowCheck(MainActivity activity, int permissionKind, int generation, int attempt) {
            this.activity = activity;
            this.permissionKind = permissionKind;
            this.generation = generation;
            this.attempt = attempt;
        }

        @Override
        public final void run() {
            // The generation check turns stale checks from an earlier run of the flow into no-ops,
            // even when the same permission is pending again.
            if (!activity.permissionFlowActive || activity.pendingPermission != permissionKind || activity.permissionGeneration != generation) return;

            // Kind 3 is not checked at all. It counts as done and the flow continues at once.
            if (permissionKind == 3) {
                activity.pendingPermission = 0;
                activity.continuePermissionFlow();
                return;
            }

            boolean enabled;
            if (permissionKind == 1) {
                enabled = Settings.canDrawOverlays(activity);
            } else if (permissionKind == 2) {
                enabled = CopilotHelper.isNotificationListenerEnabled(activity);
            } else enabled = permissionKind == 4 && CopilotHelper.isAccessibilityServiceEnabled(activity);
            if (enabled) {
                activity.pendingPermission = 0;
                activity.continuePermissionFlow();
                return;
            }

            // For example, attempt 3 reschedules with 4, while attempt 4 gives 5 and falls through
            // to timeout handling.
            int nextAttempt = attempt + 1;
            if (nextAttempt < 5) {
                activity.schedulePermissionCheck(permissionKind, generation, nextAttempt);
                return;
            }
            if (!activity.permissionFlowActive) return;

            // Esgotadas as tentativas, tenta o tratamento da Activity e, se não houver, orienta o usuário.
            if (activity.handlePermissionTimeout(permissionKind)) {
                // A true result from handlePermissionTimeout means the activity has dealt with the
                // timeout, so the flow advances without a dialog.
                activity.advancePermissionFlow();
                return;
            }

            // Kind 4 gets the activity's fallback screen instead of the dialog.
            if (permissionKind == 4) {
                activity.showAccessibilityFallback("A ativação do ObreVex ainda não foi detectada. Vamos abrir a lista geral para você tentar novamente.");
                return;
            }

            // Kind 1 gets the overlay texts. Any other kind that reaches this point gets the
            // notification-access texts.
            String title = permissionKind == 1
                ? "Permitir sobreposição"
                : "Acesso às notificações";
            String message = permissionKind == 1
                ? "Permita que o ObreVex apareça sobre outros aplicativos. Esse acesso exibe o card do Copiloto sobre a oferta."
                : "Abra Configurações > Acesso às notificações, localize o ObreVex e ative o acesso. Depois volte ao ObreVex para continuar.";
            // The positive button receives the kind, so the confirm listener knows which settings
            // screen the dialog was about.
            activity.dialogBuilder()
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton("Configurar depois", new ActivityDialogClickListener(activity, 2))
                .setPositiveButton("Abrir configurações", new ConfirmDialogListener(activity, permissionKind))
                .setOnCancelListener(new CancelDialogListener(1, activity))
                .show();
        }
}
