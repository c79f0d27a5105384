// Stand-in for androidx.core's NotificationCompat.Builder under the shortened names the code calls:
// it builds a real android.app.Notification from what is set (title, text, colour, custom views,
// style, time, content intent, public version, actions). The no-argument setters stand for the
// builder calls with fixed arguments that the shrinker outlined: p() shows the time, n() alerts only
// once, d() cancels on touch, k() is silent, i() is the status category, l() is private on a locked
// screen.
package i0;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.drawable.Icon;
import android.widget.RemoteViews;

import java.util.ArrayList;

public final class e_2 {
    public final Context context;
    public final String channelId;
    // Holds the small icon (y.icon), as the real builder's notification does.
    public final Notification y = new Notification();
    public CharSequence e;
    public CharSequence f;
    private Integer color;
    private boolean showWhen;
    private boolean onlyAlertOnce;
    private boolean autoCancel;
    private boolean silent;
    private String category;
    private int visibility = Notification.VISIBILITY_PRIVATE;
    private long when = System.currentTimeMillis();
    private Object style;
    private RemoteViews contentView;
    private RemoteViews bigContentView;
    private PendingIntent contentIntent;
    private Notification publicVersion;
    private final ArrayList<Notification.Action> actions = new ArrayList<>();

    public e_2(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    // Limits a text to 5120 characters, as the real builder does.
    public static CharSequence c(CharSequence text) {
        if (text == null) return null;
        return text.length() > 5120 ? text.subSequence(0, 5120) : text;
    }

    public final e_2 e(int argb) {
        this.color = argb;
        return this;
    }

    public final e_2 p() {
        this.showWhen = true;
        return this;
    }

    public final e_2 o(g_2 style) {
        this.style = style;
        return this;
    }

    public final e_2 h(RemoteViews views) {
        this.contentView = views;
        return this;
    }

    public final e_2 g(RemoteViews views) {
        this.bigContentView = views;
        return this;
    }

    public final e_2 q(long when) {
        this.when = when;
        return this;
    }

    public final e_2 n() {
        this.onlyAlertOnce = true;
        return this;
    }

    public final e_2 f(PendingIntent intent) {
        this.contentIntent = intent;
        return this;
    }

    public final e_2 d() {
        this.autoCancel = true;
        return this;
    }

    public final e_2 k() {
        this.silent = true;
        return this;
    }

    public final e_2 i() {
        this.category = Notification.CATEGORY_STATUS;
        return this;
    }

    public final e_2 l() {
        this.visibility = Notification.VISIBILITY_PRIVATE;
        return this;
    }

    public final e_2 m(Notification publicVersion) {
        this.publicVersion = publicVersion;
        return this;
    }

    public final e_2 a(int icon, PendingIntent intent, CharSequence title) {
        this.actions.add(new Notification.Action.Builder(icon == 0 ? null : Icon.createWithResource(context, icon), title, intent).build());
        return this;
    }

    public final Notification b() {
        Notification.Builder builder = new Notification.Builder(context, channelId)
                .setContentTitle(e)
                .setContentText(f)
                .setWhen(when)
                .setShowWhen(showWhen)
                .setOnlyAlertOnce(onlyAlertOnce)
                .setAutoCancel(autoCancel)
                .setVisibility(visibility);
        if (y.icon != 0) builder.setSmallIcon(y.icon);
        if (color != null) builder.setColor(color);
        if (silent) builder.setSilent(true);
        if (category != null) builder.setCategory(category);
        if (style != null) builder.setStyle(new Notification.DecoratedCustomViewStyle());
        if (contentView != null) builder.setCustomContentView(contentView);
        if (bigContentView != null) builder.setCustomBigContentView(bigContentView);
        if (contentIntent != null) builder.setContentIntent(contentIntent);
        if (publicVersion != null) builder.setPublicVersion(publicVersion);
        for (Notification.Action action : actions) builder.addAction(action);
        return builder.build();
    }
}
