// Stand-in for androidx.core's NotificationCompat.Builder under the name and fields the code uses
// (title and text for the content title and text); builds a real android.app.Notification.
package app.notify;

import android.app.Notification;
import android.content.Context;

public final class NotificationBuilder extends app.notification.NotificationBuilder {
    public CharSequence title;
    public CharSequence text;

    public NotificationBuilder(Context context, String channelId) {
        super(context, channelId);
    }

    @Override
    public Notification build() {
        if (title != null) contentTitle = title;
        if (text != null) contentText = text;
        return super.build();
    }
}
