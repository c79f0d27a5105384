package app.overlay;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import br.com.obrevex.copilot.MainActivity;
import br.com.obrevex.copilot.R;

import app.notify.NotificationBuilder;

import java.util.HashSet;

public abstract class ForegroundNotifier {
    private static final int SUMMARY_ID = 4940;
    public static final HashSet activeIds = new HashSet();
    public static boolean summaryShown;

    // Mostra uma notificacao de resumo enquanto houver dois ou mais servicos ativos.
    public static synchronized void updateSummary(Context context, int id, boolean active) {
        // add and remove report whether the set actually changed.
        boolean stateChanged = active ? activeIds.add(Integer.valueOf(id)) : activeIds.remove(Integer.valueOf(id));
        try {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            if (manager == null) return;
            if (activeIds.size() < 2) {
                // With fewer than two active ids the summary is cancelled. The cancel is skipped
                // only when nothing changed and no summary is shown.
                if (!stateChanged && !summaryShown) return;
                summaryShown = false;
                manager.cancel(4940);
                return;
            }
            // An already shown summary is not rebuilt.
            if (summaryShown) return;
            NotificationChannel channel = new NotificationChannel("obrevex_runtime_summary", "Avisos de funcionamento", 2);
            channel.setSound(null, null);
            channel.enableVibration(false);
            channel.setShowBadge(false);
            manager.createNotificationChannel(channel);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 4940, new Intent(context, MainActivity.class).addFlags(536870912), 201326592);
            NotificationBuilder summaryBuilder = new NotificationBuilder(context, "obrevex_runtime_summary");
            summaryBuilder.notification.icon = R.drawable.ic_stat_copilot;
            summaryBuilder.title = NotificationBuilder.limitLength("Funcionamento em segundo plano");
            summaryBuilder.text = NotificationBuilder.limitLength("Expanda para ver os avisos e parar a câmera.");
            summaryBuilder.contentIntent = contentIntent;
            summaryBuilder.groupKey = "obrevex_runtime_services";
            summaryBuilder.groupSummary = true;
            summaryBuilder.visibility = 1;
            summaryBuilder.setFlag(8, true);
            summaryBuilder.setFlag(2, true);
            summaryBuilder.notification.when = 0L;
            summaryBuilder.showWhen = false;
            summaryBuilder.priority = -1;
            Notification summary = summaryBuilder.build();
            manager.notify(SUMMARY_ID, summary);
            // summaryShown is set only after notify succeeds, so a call that threw tries again
            // next time.
            summaryShown = true;
        } catch (RuntimeException ignored) {
        }
    }
}
