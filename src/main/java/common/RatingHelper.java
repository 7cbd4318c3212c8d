package common;

import android.app.Activity;
import android.content.Context;

import app.cash.helpers.PrefsHelper;

/**
 * Counts the events that may lead to asking for a rating. Once TRIGGER_TIMES of them have been
 * recorded the rating is due; asking for it starts the count again.
 */
public class RatingHelper {
    private static final String KEY_TRIGGER_TIMES = "rating_trigger_times";
    private static final int TRIGGER_TIMES = 3;

    public static void recordRatingTriggerEvent(Context context) {
        PrefsHelper.putInt2(context, KEY_TRIGGER_TIMES, PrefsHelper.getInt2(context, KEY_TRIGGER_TIMES, 0) + 1);
    }

    public static boolean shouldShowRating(Activity activity) {
        if (activity == null || PrefsHelper.getInt2(activity, KEY_TRIGGER_TIMES, 0) < TRIGGER_TIMES) {
            return false;
        }
        PrefsHelper.putInt2(activity, KEY_TRIGGER_TIMES, 0);
        return true;
    }
}
