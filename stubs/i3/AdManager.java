// Stand-in for the ad service (a host: no ad network here). load marks a type loaded and calls back
// onAdLoaded; show of a loaded type calls back its reward (rewarded types only) and closing, and
// unmarks it; show of an unloaded type calls back onAdFailure. Callbacks go through UnityAdBridge.
package i3;

import com.belbera.sim.game.cash.adbridge.UnityAdBridge;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AdManager {
    /** The rewarded-video ad type: rewarded on closing, and reloaded when its video closes. */
    public static final int TYPE_REWARDED_VIDEO = 2;
    private static final Set<Integer> loaded = Collections.synchronizedSet(new HashSet<Integer>());
    private static final Set<Integer> loadedWhenShown = Collections.synchronizedSet(new HashSet<Integer>());

    public static boolean isLoaded(int adType) {
        return loaded.contains(adType);
    }

    /** Whether the type was loaded when it was last shown. */
    public static boolean isLoadedWhenShow(int adType) {
        return loadedWhenShown.contains(adType);
    }

    public static boolean isLoadOnVideoClose(int adType) {
        return adType == TYPE_REWARDED_VIDEO;
    }

    public static void load(int adType) {
        loaded.add(adType);
        UnityAdBridge.onAdLoaded(adType);
    }

    public static void show(int adType) {
        if (!loaded.remove(adType)) {
            loadedWhenShown.remove(adType);
            UnityAdBridge.onAdFailure(adType);
            return;
        }
        loadedWhenShown.add(adType);
        if (adType == TYPE_REWARDED_VIDEO) {
            UnityAdBridge.onAdRewarded(adType);
        }
        UnityAdBridge.onAdClosed(adType);
    }
}
