package app.overlay;

import android.content.DialogInterface;

import app.tasks.OverlayWorker;

import br.com.obrevex.copilot.AreasMapActivity;
import br.com.obrevex.copilot.CommunityMonitorService;
import br.com.obrevex.copilot.MainActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final Object target;

    public DialogClickListener(int type, Object target) {
        super();
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.type) {
            case 0: {
                OverlayWorker worker = (OverlayWorker) this.target;
                if (worker.isAuthorizationActive()) {
                    if ("enable".equals((String) worker.second)) {
                        CommunityHelper.getPrefs((MainActivity) worker.first).edit().putInt("locationDisclosureVersion", 1).apply();
                    }
                    worker.requestPermissions();
                    return;
                }
                worker.second = "";
                return;
            }
            case 1: {
                OverlayWorker worker2 = (OverlayWorker) this.target;
                worker2.setError("Autorização cancelada.");
                return;
            }
            default: {
                boolean foregroundActive = AreasMapActivity.foregroundActive;
                AreasMapActivity activity = (AreasMapActivity) this.target;
                activity.getSharedPreferences(AccountContext.getScopedPrefsName(activity, "community_mapping_v1"), 0).edit().putBoolean("enabled", false).apply();
                CommunityMonitorService.stop(activity);
                activity.scheduleSimulationStart(0);
                return;
            }
        }
    }
}
