package notifytypes;

import android.content.Context;
import android.content.Intent;

import notifytrigger.TriggerNotification;

/** Fires when the screen turns on. */
public class VideoLikeNotification extends TriggerNotification {
    public VideoLikeNotification(Context context) {
        super(Intent.ACTION_SCREEN_ON);
    }
}
