package app.overlay;

import android.content.Context;

import app.tasks.TaskRunnable2;

import org.json.JSONObject;

public final class SyncTask implements Runnable {
    public final int mode;
    public final Context context;
    public final String accountId;

    public SyncTask(int mode, Context context, String accountId) {
        this.mode = mode;
        this.context = context;
        this.accountId = accountId;
    }

    @Override
    public void run() {
        // Mode 0 uploads the area preferences. Any other mode queues TaskRunnable2 with code 20 on
        // JourneySync.executor.
        switch (mode) {
            case 0:
                Context applicationContext = context;
                String account = accountId;
                try {
                    // The revision is read before the upload, so a change made during the request
                    // keeps cloudPending set.
                    long revision = CommunityHelper.getPrefs(applicationContext).getLong("revision", 0);
                    JSONObject config = CommunityHelper.buildConfig(applicationContext);
                    CommunityReports.requestWithRefresh(applicationContext, account, "/api/areas/preferences", "PUT", new JSONObject().put("config", config));
                    // Limpa a pendencia apenas se a conta e a revisao nao mudaram durante o envio.
                    if (CommunityReports.isAccountCurrent(applicationContext, account) && applicationContext.getSharedPreferences(AccountContext.getScopedPrefsName(applicationContext, "community_mapping_v1"), 0).getLong("revision", 0) == revision) {
                        applicationContext.getSharedPreferences(AccountContext.getScopedPrefsName(applicationContext, "community_mapping_v1"), 0).edit().putBoolean("cloudPending", false).apply();
                    }
                } catch (Exception ignored) {
                }
                return;
            default:
                // The application context is used so the queued task does not hold the caller's
                // context.
                Context appContext2 = context.getApplicationContext();
                final String accountId2 = accountId;
                TaskRunnable2 task = new TaskRunnable2(appContext2, accountId2, null, 20);
                JourneySync.executor.execute(task);
                return;
        }
    }
}
