package notification;

import android.content.Context;

import com.belbera.sim.game.cash.analytics.AnalyticsHelper;
import com.belbera.sim.game.cash.analytics.FirebaseAnalyticsHelper;
import com.belbera.sim.game.cash.notification.UserNotificationManager;

import app.cash.helpers.PrefsHelper;

public class StickmanNotifier {
    /**
     * Stores no type-specific state; only the shared show time and count are updated.
     */
    public static void show(Context context) {
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        if (sdkVersion >= 26) {
            showWithChannel(context);
        } else {
            showLegacy(context);
        }

        // The shared key, so this overwrites the time written by any other notifier.
        PrefsHelper.putLong2(context, "last_notify_show_time", System.currentTimeMillis());
        UserNotificationManager.recordNotifyCount(context);
        AnalyticsHelper.getInstance(context).sendEvent("notify_stickman", "show", "");
        FirebaseAnalyticsHelper.getInstance(context);
        FirebaseAnalyticsHelper.sendNotifyEvent("notify_show", "notify_stickman", null);
    }

    private static void showWithChannel(Context context) {
    }

    private static void showLegacy(Context context) {
    }
}
