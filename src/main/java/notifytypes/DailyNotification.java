package notifytypes;

import android.content.Context;
import android.content.Intent;

import notifytrigger.TriggerNotification;

/** Fires when the screen turns on. */
public class DailyNotification extends TriggerNotification {
    public DailyNotification(Context context) {
        super(Intent.ACTION_SCREEN_ON);
    }
}
