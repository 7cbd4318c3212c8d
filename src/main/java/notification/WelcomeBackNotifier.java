/*
 * Posts a welcome-back notification addressed to a given username and records that it was shown.
 * On Android O and later, show hands off to showWithChannel. That method registers the welcomback
 * channel, puts the username into the title of the notify_welcome_back layout and posts under id
 * 10001, the id the package's other notifiers also use. After the branch, show writes the shared
 * last-show time, counts the show and sends a notify_welcome_back show event to both analytics
 * services.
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

public class WelcomeBackNotifier {
    public static void show(Context context, String username) {
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        if (sdkVersion >= android.os.Build.VERSION_CODES.O) {
            showWithChannel(context, username);
        } else {
            showLegacy(context, username);
        }
        PrefsHelper.putLong2(context, "last_notify_show_time", System.currentTimeMillis());
        UserNotificationManager.recordNotifyCount(context);

        // The username is not sent with the analytics events; both carry only the event name, with
        // an empty or null label.
        AnalyticsHelper.getInstance(context).sendEvent("notify_welcome_back", "show", "");
        FirebaseAnalyticsHelper.getInstance(context);
        FirebaseAnalyticsHelper.sendNotifyEvent("notify_show", "notify_welcome_back", null);
    }

    private static void showWithChannel(Context context, String username) {
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        if (sdkVersion >= android.os.Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);

            String name = "Welcomback Notification";
            NotificationChannel channel = new NotificationChannel("welcomback",
                    name,
                    NotificationManager.IMPORTANCE_DEFAULT);

            channel.setDescription("You have got fans");
            // Called on every show; an existing channel keeps the importance and other settings
            // the user chose.
            manager.createNotificationChannel(channel);

            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(context, "welcomback");
            builder.setSmallIcon(R.drawable.ic_sbar_notify);
            builder.setAutoCancel(true);

            RemoteViews notifyLayout = new RemoteViews(context.getPackageName(), R.layout.notify_welcome_back);
            // username is passed unchanged as the single format argument of nt_welcome_back.
            notifyLayout.setTextViewText(com.unity3d.player.R.id.title,
                    context.getString(R.string.nt_welcome_back, username));
            builder.setContent(notifyLayout);

            Intent notifyIntent = UnityPlayerActivity
                    .createIntentFromNtf(context, 1015);
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    0 /* Request code */,
                    notifyIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);

            Notification notification = builder.build();
            // Flags from the builder, including auto-cancel, survive because the light flag is
            // or-ed in.
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            if (sdkVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                notification.priority = Notification.PRIORITY_MAX;
            }
            manager.notify(10001, notification);
        }
    }

    private static void showLegacy(Context context, String username) {

    }
}
