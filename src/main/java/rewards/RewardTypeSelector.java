/*
 * Holds one selector per application context and turns the last reward type into the next one,
 * behind a probability gate read from preferences.
 */
package rewards;

import android.content.Context;

import java.util.Random;

import app.cash.helpers.PrefsHelper;

/**
 * Picks the next daily reward type: 1 to 5 in turn after the last one shown, or -1 when the
 * notif_reward_probability gate does not pass.
 */
public class RewardTypeSelector {
    public static final int TYPE_COUNT = 5;
    private static RewardTypeSelector sInstance;

    private final Context context;
    private final Random random = new Random();

    private RewardTypeSelector(Context context) {
        this.context = context;
    }

    public static synchronized RewardTypeSelector getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.context != appContext) {
            sInstance = new RewardTypeSelector(appContext);
        }
        return sInstance;
    }

    public int nextRewardType(int lastRewardType) {
        float probability = PrefsHelper.getFloat2(context, "notif_reward_probability", 1f);
        // With the default 1, the gate always passes because nextFloat is below 1; at 0.3, about
        // 70% of calls return -1.
        if (probability < random.nextFloat()) {
            return -1;
        }
        // Out-of-range and final types wrap: 5 gives 1, 0 or -1 gives 1, and 3 gives 4.
        if (lastRewardType < 1 || lastRewardType >= TYPE_COUNT) {
            return 1;
        }
        return lastRewardType + 1;
    }
}
