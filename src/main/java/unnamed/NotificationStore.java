/*
 * Builds and posts one notification per push message, with its tap wired as a broadcast that
 * carries the title, the summary and the extras map.
 */
package unnamed;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.PushNotification;
import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.push.PushMsgReceiver;

import org.json.JSONObject;

/**
 * Puts a push notification in the system's notification tray; a tap on it goes back to
 * PushMsgReceiver with the message's extras.
 */
public class NotificationStore {

    public void save(Context context, PushNotification message) {
        Intent opened = new Intent(MessageReceiver.ACTION_NOTIFICATION_OPENED);
        opened.setClass(context, PushMsgReceiver.class);
        opened.putExtra("title", message.getTitle());
        opened.putExtra("summary", message.getSummary());
        // The extras map is flattened into one JSON string under extData so that it fits in a
        // single Intent extra.
        opened.putExtra("extData", new JSONObject(message.getExtraMap()).toString());
        // The hash of the message id serves as both the PendingIntent request code and the
        // notification id, so each message gets its own tap intent, and re-posting the same id
        // replaces its earlier notification.
        int id = message.getMessageId().hashCode();
        // FLAG_UPDATE_CURRENT refreshes the extras of a matching PendingIntent, and FLAG_IMMUTABLE
        // stops the receiving side from altering the intent.
        PendingIntent tap = PendingIntent.getBroadcast(context, id, opened,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, message.getChannel())
                .setSmallIcon(R.mipmap.app_push_icon)
                .setContentTitle(message.getTitle())
                .setContentText(message.getSummary())
                .setAutoCancel(true)
                .setContentIntent(tap);
        // The notification is silent only when both remind and vibrate are 0; otherwise it alerts
        // as its channel allows.
        if (message.getRemind() == 0 && message.getVibrate() == 0) {
            builder.setSilent(true);
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, builder.build());
    }
}
