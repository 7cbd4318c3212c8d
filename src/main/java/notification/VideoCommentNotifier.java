/*
 * Posts a notification that reports a video's likes and comments for the month, then records the
 * show. On Android O and later, show hands off to showWithChannel. That method formats both counts
 * into the title of the notify_video_comment layout and posts under the package-wide id 10001.
 * Afterwards show clears the stored video_comment_notify_content, writes the shared show time and
 * a show time kept only for video comments, counts the show and reports it to analytics.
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

public class VideoCommentNotifier {
    public static void show(Context context, int likeOfMonth, int commentOfMonth) {
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        if (sdkVersion >= android.os.Build.VERSION_CODES.O) {
            showWithChannel(context, likeOfMonth, commentOfMonth);
        } else {
            showLegacy(context, likeOfMonth, commentOfMonth);
        }
        PrefsHelper.putString2(context, "video_comment_notify_content", "");
        // The two timestamps come from separate currentTimeMillis calls and can differ slightly.
        // Every notifier writes the first one; only this notifier writes the second.
        PrefsHelper.putLong2(context, "last_notify_show_time", System.currentTimeMillis());
        PrefsHelper.putLong2(context, "last_show_video_comment_notify_time", System.currentTimeMillis());
        UserNotificationManager.recordNotifyCount(context);
        AnalyticsHelper.getInstance(context).sendEvent("notify_video_comment", "show", "");
        FirebaseAnalyticsHelper.getInstance(context);
        FirebaseAnalyticsHelper.sendNotifyEvent("notify_show", "notify_video_comment", null);
    }

    private static void showWithChannel(Context context, int likeOfMonth, int commentOfMonth) {
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        if (sdkVersion >= android.os.Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);

            String name = "Video Comment Notification";
            NotificationChannel channel = new NotificationChannel("video_comment",
                    name,
                    NotificationManager.IMPORTANCE_DEFAULT);

            channel.setDescription("Your video got likes and comments");
            manager.createNotificationChannel(channel);

            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(context, "video_comment");
            builder.setSmallIcon(R.drawable.ic_sbar_notify);
            builder.setAutoCancel(true);

            RemoteViews notifyLayout = new RemoteViews(context.getPackageName(), R.layout.notify_video_comment);
            // The arguments go in the order likes, then comments, so the string's first
            // placeholder receives likeOfMonth; for example, 12 and 3 fill the placeholders as 12
            // then 3.
            notifyLayout.setTextViewText(com.unity3d.player.R.id.title,
                    context.getString(R.string.nt_video_comment_title, likeOfMonth, commentOfMonth));
            builder.setContent(notifyLayout);

            Intent notifyIntent = UnityPlayerActivity
                    .createIntentFromNtf(context, 1011);
            // Request code 0 plus FLAG_UPDATE_CURRENT means an existing equal pending intent is
            // reused with its extras refreshed rather than duplicated.
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    0 /* Request code */,
                    notifyIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);

            Notification notification = builder.build();
            // The compound assignment keeps the auto-cancel flag set through the builder.
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            if (sdkVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                notification.priority = Notification.PRIORITY_MAX;
            }
            manager.notify(10001, notification);
        }
    }

    private static void showLegacy(Context context, int likeOfMonth, int commentOfMonth) {

    }
}
