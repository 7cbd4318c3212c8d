package notification;

import android.content.Context;

import com.belbera.sim.game.cash.analytics.AnalyticsHelper;
import com.belbera.sim.game.cash.analytics.FirebaseAnalyticsHelper;
import com.belbera.sim.game.cash.notification.UserNotificationManager;

import app.cash.helpers.PrefsHelper;

public class VideoCommentNotifier {
    /**
     * The like and comment counts go only to the show methods; nothing here stores them.
     */
    public static void show(Context context, int likeOfMonth, int commentOfMonth) {
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        if (sdkVersion >= 26) {
            showWithChannel(context, likeOfMonth, commentOfMonth);
        } else {
            showLegacy(context, likeOfMonth, commentOfMonth);
        }
        // The stored comment content is overwritten after each show, so it is not shown again.
        PrefsHelper.putString2(context, "video_comment_notify_content", "");
        PrefsHelper.putLong2(context, "last_notify_show_time", System.currentTimeMillis());
        // Kept apart from the shared time so this type's own interval survives other
        // notifications; separate clock reads can differ slightly.
        PrefsHelper.putLong2(context, "last_show_video_comment_notify_time", System.currentTimeMillis());
        UserNotificationManager.recordNotifyCount(context);
        AnalyticsHelper.getInstance(context).sendEvent("notify_video_comment", "show", "");
        FirebaseAnalyticsHelper.getInstance(context);
        FirebaseAnalyticsHelper.sendNotifyEvent("notify_show", "notify_video_comment", null);
    }

    private static void showWithChannel(Context context, int likeOfMonth, int commentOfMonth) {
    }

    private static void showLegacy(Context context, int likeOfMonth, int commentOfMonth) {

    }
}
