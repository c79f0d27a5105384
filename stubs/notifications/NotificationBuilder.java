// Stand-in for androidx.core's NotificationCompat.Builder under the second package name the code calls it by.
package notifications;

import android.content.Context;

public class NotificationBuilder extends notification.NotificationBuilder {
    public NotificationBuilder(Context context, String channelId) {
        super(context, channelId);
    }
}
