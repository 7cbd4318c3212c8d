package config;

import android.content.Context;

import com.belbera.sim.game.cash.config.RemoteConfigHelper;

public class FeatureHelper {

    /**
     * The stickman feature is hidden when the remote config switch "hide_stickman" is on.
     */
    public static boolean isHideStickman(Context context) {
        return RemoteConfigHelper.isKeyEnable("hide_stickman");
    }
}
