/*
 * Posts a fixed-text stickman notification and records that it was shown. On Android O and later,
 * show builds it through the stickman channel with the notify_stickman layout. Its title comes
 * from a string resource with no arguments, and its tap intent is made by createIntentFromNtf with
 * code 1012. After the posting branch, show updates the shared last-show time, counts the show and
 * reports it to both analytics services.
 */
package notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.belbera.sim.game.cash.R;
import com.belbera.sim.game.cash.UnityPlayerActivity;
import com.belbera.sim.game.cash.analytics.AnalyticsHelper;
import com.belbera.sim.game.cash.analytics.FirebaseAnalyticsHelper;
import com.belbera.sim.game.cash.notification.UserNotificationManager;

import app.cash.helpers.PrefsHelper;

public class StickmanNotifier {
    public static void show(Context context) {
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        if (sdkVersion >= android.os.Build.VERSION_CODES.O) {
            showWithChannel(context);
        } else {
            showLegacy(context);
        }

        // Only the shared timestamp is written here; no key specific to this notification is
        // stored.
        PrefsHelper.putLong2(context, "last_notify_show_time", System.currentTimeMillis());
        UserNotificationManager.recordNotifyCount(context);
        AnalyticsHelper.getInstance(context).sendEvent("notify_stickman", "show", "");
        FirebaseAnalyticsHelper.getInstance(context);
        FirebaseAnalyticsHelper.sendNotifyEvent("notify_show", "notify_stickman", null);
    }

    private static void showWithChannel(Context context) {
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        if (sdkVersion >= android.os.Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);

            String name = "Stickman Notification";
            NotificationChannel channel = new NotificationChannel("stickman",
                    name,
                    NotificationManager.IMPORTANCE_DEFAULT);

            channel.setDescription("Stickman is waiting");
            // createNotificationChannel changes only the name and description of an existing id,
            // so calling it on each show does not reset the user's choices for this channel.
            manager.createNotificationChannel(channel);

            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(context, "stickman");
            builder.setSmallIcon(R.drawable.ic_sbar_notify);
            builder.setAutoCancel(true);

            RemoteViews notifyLayout = new RemoteViews(context.getPackageName(), R.layout.notify_stickman);
            notifyLayout.setTextViewText(com.unity3d.player.R.id.title,
                    context.getString(R.string.nt_stickman_title));
            builder.setContent(notifyLayout);

            Intent notifyIntent = UnityPlayerActivity
                    .createIntentFromNtf(context, 1012);
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    0 /* Request code */,
                    notifyIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);

            Notification notification = builder.build();
            // Added after build so the flags the builder set, including auto-cancel, are kept.
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            if (sdkVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                notification.priority = Notification.PRIORITY_MAX;
            }
            // Id 10001 with no tag: posting here replaces a hint, reward, video comment or
            // welcome-back notification still in the tray.
            manager.notify(10001, notification);
        }
    }

    private static void showLegacy(Context context) {
    }
}
