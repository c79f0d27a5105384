/*
 * Has two roles, chosen by mode. Mode 0 accepts data-change broadcasts only for the active
 * account's scope. It sets the matching changed flag on the activity, refreshes its state and
 * starts the community monitor service. Any other mode handles the accessibility-ready broadcast
 * while the permission flow waits on kind 4. It then brings the activity to the front and posts a
 * delayed follow-up.
 */
package app.overlay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import br.com.obrevex.copilot.CommunityMonitorService;
import br.com.obrevex.copilot.MainActivity;

public final class StateBroadcastReceiver extends BroadcastReceiver {
    public final int mode;
    public final MainActivity activity;

    public StateBroadcastReceiver(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent received) {
        switch (mode) {
            case 0:
        if (received == null) return;
        String scope = received.getStringExtra("accountScope");
        // A missing or malformed scope, or a scope for another account, is ignored.
        if (!AccountContext.isValidHash(scope) || !scope.equals(AccountContext.getActiveAccountHash(activity))) return;

        // Marca qual conjunto de dados mudou para a conta ativa e atualiza o estado.
        if ("br.com.obrevex.copilot.teste.NATIVE_RUNTIME_CHANGED".equals(received.getAction()))
            activity.nativeRuntimeChanged = true;
        else if ("br.com.obrevex.copilot.teste.QUICK_DATA_CHANGED".equals(received.getAction()))
            activity.quickDataChanged = true;
        else return;
        activity.refreshState();
        CommunityMonitorService.start(activity);
                return;
            default:
        if (received == null || !"br.com.obrevex.copilot.teste.ACCESSIBILITY_READY".equals(received.getAction())) return;

        // O serviço de acessibilidade avisa que foi ativado e a Activity volta ao fluxo.
        MainActivity a = activity;
        // The broadcast is acted on only while the flow is waiting on kind 4. Otherwise it is
        // ignored.
        if (!a.permissionFlowActive || a.pendingPermission != 4) return;

        // Bumping permissionGeneration and clearing pendingPermission make any pending
        // PermissionFlowCheck return early, so the polling and this broadcast do not both continue
        // the flow.
        a.permissionGeneration++; a.pendingPermission = 0;
        try {
            // SINGLE_TOP together with REORDER_TO_FRONT brings the existing activity forward
            // instead of stacking another one.
            a.startActivity(new Intent(a, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        } catch (RuntimeException exception) {
            Log.w("ObreVex.Android", "copilot_return_to_flow_failed", exception);
        }
        // The follow-up is posted after 150 ms even if starting the activity failed and was only
        // logged.
        a.handler.postDelayed(new DelayedAction(a, 0), 150L);
        }
    }
}
