package rewardnotify;

import android.content.Context;
import android.content.Intent;

import notifytrigger.TriggerNotification;

/** Fires when the screen turns on. */
public class RewardNotification extends TriggerNotification {
    public RewardNotification(Context context) {
        super(Intent.ACTION_SCREEN_ON);
    }
}
