/*
 * Posts a daily-reward notification whose layout, title and image depend on an integer reward
 * type, then records the show. show routes to the channel builder on Android O and later.
 * Afterwards it stores the type and the show time, counts the show, tells RewardNotifyHelper, and
 * sends the label from RewardNotifyHelper.getRewardLabel to both analytics services. Three public
 * lookups map types 1 to 5 to a title string, a drawable and a layout, each with its own fallback.
 * The notification reuses id 10001, so it replaces any other notifier's notification still
 * showing.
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

import rewards.RewardNotifyHelper;

public class RewardNotifier
{
    public static void show(Context context, int rewardType) {
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        if (sdkVersion >= android.os.Build.VERSION_CODES.O) {
            showWithChannel(context, rewardType);
        } else {
            showLegacy(context, rewardType);
        }
        PrefsHelper.putInt2(context, "last_reward_type", rewardType);
        PrefsHelper.putLong2(context, "last_notify_show_time", System.currentTimeMillis());
        UserNotificationManager.recordNotifyCount(context);
        RewardNotifyHelper.onNotifyShown(context);
        AnalyticsHelper.getInstance(context).sendEvent("notify_daily_reward", "show", RewardNotifyHelper.getRewardLabel(rewardType));
        FirebaseAnalyticsHelper.getInstance(context);
        FirebaseAnalyticsHelper.sendNotifyEvent("notify_show", "notify_daily_reward", RewardNotifyHelper.getRewardLabel(rewardType));
    }

    private static void showWithChannel(Context context, int rewardType) {
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        if (sdkVersion >= android.os.Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);

            String name = "Hello Stars Reward Notification";
            NotificationChannel channel = new NotificationChannel("reward",
                    name,
                    NotificationManager.IMPORTANCE_DEFAULT);

            channel.setDescription("You have got reward");
            manager.createNotificationChannel(channel);

            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(context, "reward");
            builder.setSmallIcon(R.drawable.ic_sbar_notify);
            builder.setAutoCancel(true);

            RemoteViews notifyLayout =
                    new RemoteViews(context.getPackageName(), getRewardLayout(rewardType));
            // Title and image are set only for types 1, 2 and 3; types 4 and 5 get their own
            // layouts but keep whatever title and image those layouts hold. Example: type 2 uses
            // notify_reward, the scratcher title and the scratcher card image; type 4 uses
            // notify_reward_spin untouched; an unknown type such as 7 uses notify_reward with no
            // text or image set.
            if (rewardType == 3 || rewardType == 1 || rewardType == 2) {
                notifyLayout.setTextViewText(
                        com.unity3d.player.R.id.title,
                        getRewardTitle(context, rewardType));
                notifyLayout.setImageViewResource(
                        R.id.notify_bg, getRewardIcon(rewardType));
            }
            builder.setContent(notifyLayout);

            Intent notifyIntent = UnityPlayerActivity
                    .createIntentFromNtf(context, 1010);
            // Every notifier here uses request code 0. With FLAG_UPDATE_CURRENT, a pending intent
            // equal to an earlier one (same request code and an intent that compares equal) has
            // its extras replaced instead of a new one being made.
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    0 /* Request code */,
                    notifyIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);

            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            if (sdkVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                notification.priority = Notification.PRIORITY_MAX;
            }
            manager.notify(10001, notification);
        }
    }

    private static void showLegacy(Context context, int rewardType) {

    }

    /**
     * Returns an empty string for any type outside 1 to 5, so callers get no text rather than an
     * exception.
     */
    public static String getRewardTitle(Context context, int rewardType) {
        if (rewardType == 1) {
            return context.getString(R.string.nt_reward_coin_title);
        } else if (rewardType == 2) {
            return context.getString(R.string.nt_reward_scratcher_title);
        } else if (rewardType == 3) {
            return context.getString(R.string.nt_reward_ball_title);
        } else if (rewardType == 4) {
            return context.getString(R.string.nt_reward_spin_title);
        } else if (rewardType == 5) {
            return context.getString(R.string.nt_reward_chest_title);
        }
        return "";
    }

    /**
     * Falls back to the coin drawable for unknown types, the same image as type 1.
     */
    public static int getRewardIcon(int rewardType) {
        if (rewardType == 1) {
            return R.drawable.ic_notify_coin;
        } else if (rewardType == 2) {
            return R.drawable.ic_notify_scratcher_card;
        } else if (rewardType == 3) {
            return R.drawable.ic_notify_ball;
        } else if (rewardType == 4) {
            return R.drawable.ic_notify_spin;
        } else if (rewardType == 5) {
            return R.drawable.ic_notify_chest;
        }
        return R.drawable.ic_notify_coin;
    }

    /**
     * Types 1, 2 and any unknown value share the generic notify_reward layout; only 3, 4 and 5
     * have dedicated ones.
     */
    public static int getRewardLayout(int rewardType) {
        if (rewardType == 3) {
            return R.layout.notify_reward_ball;
        } else if (rewardType == 4) {
            return R.layout.notify_reward_spin;
        } else if (rewardType == 5) {
            return R.layout.notify_reward_chest;
        }
        return R.layout.notify_reward;
    }
}
