/*
 * Records in the private "cash" preferences whether the notification for a given layout index is
 * showing, and stamps the time only when it starts showing.
 */
package notification;

import android.content.Context;
import android.content.SharedPreferences;

public class NotificationState
{
    public static void setNotifying(Context context, int layoutIndex, boolean isNotifying)
    {
        SharedPreferences prefs = context.getSharedPreferences("cash", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_showing_notification_" + layoutIndex, isNotifying);
        if (isNotifying) {
            editor.putLong("show_notification_time_" + layoutIndex, System.currentTimeMillis());
        }
        // apply updates the in-memory values at once and writes them to disk in the background.
        editor.apply();
    }
}
