package app.overlay;

import br.com.obrevex.copilot.AreasMapActivity;

/**
 * Resultado da atualização dos relatos pedida pelo mapa: mostra a mensagem quando o pedido veio do
 * usuário e recarrega as áreas quando os relatos mudaram.
 */
public final class AreaLoadCallback implements StateListener {
    public final AreasMapActivity activity;
    public final boolean interactive;

    public AreaLoadCallback(AreasMapActivity activity, boolean interactive) {
        this.activity = activity;
        this.interactive = interactive;
    }

    @Override
    public final void onStateChanged(String message, boolean ok) {
        if (!activity.isAlive()) return;
        if (interactive) activity.showMessage(message);
        activity.updateSummary();
        if (ok && activity.areaSnapshot != null
                && CommunityReports.getRevision(activity) != activity.lastSettingsStamp) {
            activity.loadAreas();
        }
    }
}
