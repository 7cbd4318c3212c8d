package notifytypes;

import android.content.Context;
import android.content.Intent;

import notifytrigger.TriggerNotification;

/** Fires when the screen turns on. */
public class HintVideoNotification extends TriggerNotification {
    public HintVideoNotification(Context context) {
        super(Intent.ACTION_SCREEN_ON);
    }
}
