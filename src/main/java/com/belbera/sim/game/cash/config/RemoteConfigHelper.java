/*
 * A static wrapper around Firebase Remote Config: init sets up the shared instance with empty
 * settings and XML defaults, and fetchConfig creates it lazily, fetches, activates on success and
 * then calls onConfigFetched. The getters read from the same static field and return false or a
 * default until init has run, so callers that read before any fetch get those fallbacks instead of
 * an error.
 */
package com.belbera.sim.game.cash.config;

import com.belbera.sim.game.cash.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class RemoteConfigHelper {

    /**
     * Shared by every static method here; it stays null until init runs, and each getter checks it
     * for that case.
     */
    private static FirebaseRemoteConfig mFirebaseRemoteConfig;

    public static void fetchConfig() {
        if (mFirebaseRemoteConfig == null) {
            init();
        }
        if (mFirebaseRemoteConfig == null) {
            return;
        }
        // The fetch interval comes from Remote Config itself, from the XML defaults or an earlier
        // activated value; fetch treats it as seconds.
        long cacheExpiration = mFirebaseRemoteConfig.getLong("cache_expiration");

        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            mFirebaseRemoteConfig.activate();
                        } else {

                        }
                        // Runs after failed fetches as well as successful ones, so follow-up work
                        // happens either way.
                        onConfigFetched();
                    }
                });
    }

    public static int getValueByKey(String key, int dafaultVal) {
        int val = dafaultVal;
        if (mFirebaseRemoteConfig != null) {
            // Once initialized, dafaultVal is no longer used; a missing key yields the library's
            // own long default. The cast to int keeps only the low 32 bits.
            val = (int) mFirebaseRemoteConfig.getLong(key);
        }
        return val;
    }

    public static void init() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
        // Both setters are asynchronous, so a read made straight after init may run before the
        // defaults are in place.
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
    }

    public static boolean isKeyEnable(String key) {
        boolean isSet = false;
        if (mFirebaseRemoteConfig != null) {
            isSet = mFirebaseRemoteConfig.getBoolean(key);
        }
        return isSet;
    }

    public static boolean isUserBehaviorLogEnable() {
        boolean isSet = false;
        if (mFirebaseRemoteConfig != null) {
            isSet = mFirebaseRemoteConfig.getBoolean("ub_log_enable");
        }
        return isSet;
    }

    private static void updateLevelConfig() {
        mFirebaseRemoteConfig.getBoolean("ub_log_enable");
    }

    /**
     * Same as the two-argument overload with a fallback of 0.
     */
    public static int getValueByKey(String key) {
        int val = 0;
        if (mFirebaseRemoteConfig != null) {
            val = (int) mFirebaseRemoteConfig.getLong(key);
        }
        return val;
    }

    static void onConfigFetched() {
        updateLevelConfig();
    }


}
