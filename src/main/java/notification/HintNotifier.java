/*
 * Posts a status-bar notification that announces a count of new hints, then records the show in
 * preferences and analytics. show takes the channel path on Android O and later, which builds a
 * custom RemoteViews body whose title is formatted with the count and posts it under notification
 * id 10001. The other notifiers in this package post under that same id, so whichever posts last
 * replaces the one before. They also all write the key last_notify_show_time, which therefore
 * holds the most recent show of any kind.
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

public class HintNotifier
{
    /*
    * Shows the hint notification, then stores the shown level and time
    * and reports the show to analytics.
    * */
    public static void show(Context context, int newHintCount)
    {
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        if (sdkVersion >= android.os.Build.VERSION_CODES.O) {
            showWithChannel(context, newHintCount);
        } else {
            showLegacy(context, newHintCount);
        }
        // The bookkeeping runs after the posting branch on every API level, and the stored count
        // is the same value formatted into the title.
        PrefsHelper.putInt2(context, "last_hint_notify_level", newHintCount);
        PrefsHelper.putLong2(context, "last_notify_show_time", System.currentTimeMillis());
        UserNotificationManager.recordNotifyCount(context);
        AnalyticsHelper.getInstance(context).sendEvent("notify_hint_video_new", "show", "");
        // getInstance is called with the context before sendNotifyEvent, which is static and takes
        // no context of its own.
        FirebaseAnalyticsHelper.getInstance(context);
        FirebaseAnalyticsHelper.sendNotifyEvent("notify_show", "notify_hint_video_new", null);
    }

    private static void showWithChannel(Context context, int newHintCount)
    {
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        if (sdkVersion >= android.os.Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);

            String name = "Hello Stars Hint Notification";
            NotificationChannel channel = new NotificationChannel("hint",
                    name,
                    NotificationManager.IMPORTANCE_DEFAULT);

            channel.setDescription("You have got a best solution");
            // Registering a channel whose id already exists only updates its name and description
            // and keeps settings the user changed, so this can run on every show.
            manager.createNotificationChannel(channel);

            NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, "hint");
            builder.setSmallIcon(R.drawable.ic_sbar_notify);
            builder.setAutoCancel(true);

            RemoteViews notifyLayout =
                new RemoteViews(context.getPackageName(), R.layout.notify_hint);
            // newHintCount fills the format argument of the title string; the title id comes from
            // the Unity player's R class and must name a view inside notify_hint.
            notifyLayout.setTextViewText(
                com.unity3d.player.R.id.title,
                context.getString(R.string.nt_hint_video_title, newHintCount));
            builder.setContent(notifyLayout);

            Intent notifyIntent = UnityPlayerActivity
                .createIntentFromNtf(context, 1002);
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0 /* Request code */,
                notifyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);

            Notification notification = builder.build();
            // Or-ing the flag keeps FLAG_AUTO_CANCEL, which setAutoCancel(true) put into flags
            // during build.
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            if (sdkVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                notification.priority = Notification.PRIORITY_MAX;
            }
            manager.notify(10001, notification);
        }
    }

    private static void showLegacy(Context context, int newHintCount)
    {

    }
}
