/*
 * Wraps reads and writes of the app's default SharedPreferences in static methods, one getter and
 * one setter per value type, each looking the store up from the Context on every call. Setters
 * commit with apply(), so a later getter sees the new value at once while the disk write happens
 * in the background. Only the string getter guards against a failed read, and it reports the key
 * through analytics.
 */
package app.cash.helpers;

import android.content.Context;
import android.preference.PreferenceManager;

import com.belbera.sim.game.cash.analytics.AnalyticsHelper;

public class PrefsHelper {

    public static String versionTimeKey = "lvl_version_time";

    /**
     * Returns the stored string, or "" when the key is absent; when the read throws, for example
     * because the key holds a non-string value, it returns null after reporting the key.
     */
    public static String getString2(Context context, String key) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
        } catch (Exception ignore) {
            // The key may hold a value of another type; report what is stored there.
            int intKey = -1;
            try {
                // Reads the same key as an int so the report carries its value; -1 stays when that
                // read also fails or nothing is stored.
                intKey = PreferenceManager.getDefaultSharedPreferences(context).getInt(key, -1);
            } catch (Exception ignore1) {
            }

            AnalyticsHelper.getInstance(context).sendEvent("sp_bug", key, String.valueOf(intKey));
        }
        return null;
    }

    public static void putString2(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static int getInt2(Context context, String key, int defaulValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaulValue);
    }

    public static float getFloat2(Context context, String key, float defaulValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat(key, defaulValue);
    }

    public static long getLong2(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, 0);
    }

    public static void putInt2(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static void putFloat2(Context context, String key, float value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat(key, value).apply();
    }

    public static void putLong2(Context context, String key, long value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).apply();
    }

    public static boolean getBoolean2(Context context, String key, boolean defaulValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaulValue);
    }

    public static void putBoolean2(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

}
