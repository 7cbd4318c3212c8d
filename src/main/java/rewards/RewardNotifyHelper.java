package rewards;

import android.content.Context;

import com.belbera.sim.game.cash.notification.UserNotificationManager;

public class RewardNotifyHelper {
    /** The analytics label of a reward type; "" for a type outside 1 to 5. */
    public static String getRewardLabel(int rewardType) {
        switch (rewardType) {
            case 1:
                return "coin";
            case 2:
                return "scratcher";
            case 3:
                return "ball";
            case 4:
                return "spin";
            case 5:
                return "chest";
            default:
                return "";
        }
    }

    /** Each shown reward notification makes the next one less likely, until the game is opened from it. */
    public static void onNotifyShown(Context context) {
        UserNotificationManager.reduceProbability(context, "notif_reward_probability");
    }
}
