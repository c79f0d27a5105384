// Stand-in for androidx.core's NotificationCompat.Builder under the name and fields the code uses:
// the caller sets the fields, build() makes a real android.app.Notification from them.
package app.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import java.util.ArrayList;

public class NotificationBuilder {
    private static final int MAX_CHARSEQUENCE_LENGTH = 5 * 1024;

    public final Context context;
    public final String channelId;
    /** Holds the small icon, when and flags, as NotificationCompat.Builder's mNotification. */
    public final Notification notification = new Notification();
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;
    public String category;
    public String groupKey;
    public String sortKey;
    public boolean groupSummary;
    public int visibility;
    public int priority;
    public boolean showWhen = true;
    public final ArrayList<Notification.Action> actions = new ArrayList<>();

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
        notification.when = System.currentTimeMillis();
    }

    public static CharSequence limitCharSequenceLength(CharSequence value) {
        if (value == null) return null;
        return value.length() > MAX_CHARSEQUENCE_LENGTH ? value.subSequence(0, MAX_CHARSEQUENCE_LENGTH) : value;
    }

    public static CharSequence limitLength(CharSequence value) {
        return limitCharSequenceLength(value);
    }

    public void setFlag(int flag, boolean on) {
        if (on) notification.flags |= flag;
        else notification.flags &= ~flag;
    }

    @SuppressWarnings("deprecation")
    public NotificationBuilder addAction(int icon, PendingIntent intent, CharSequence title) {
        actions.add(new Notification.Action(icon, limitCharSequenceLength(title), intent));
        return this;
    }

    @SuppressWarnings("deprecation")
    public Notification build() {
        Notification.Builder builder = new Notification.Builder(context, channelId)
                .setSmallIcon(notification.icon)
                .setWhen(notification.when)
                .setShowWhen(showWhen)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .setCategory(category)
                .setGroup(groupKey)
                .setSortKey(sortKey)
                .setGroupSummary(groupSummary)
                .setVisibility(visibility)
                .setPriority(priority);
        for (Notification.Action action : actions) builder.addAction(action);
        Notification built = builder.build();
        built.flags |= notification.flags;
        return built;
    }
}
