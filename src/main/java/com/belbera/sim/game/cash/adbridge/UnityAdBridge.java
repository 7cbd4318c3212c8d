/*
 * Connects the Unity game layer and the ad layer in both directions. Status queries go straight to
 * AdManager and return its answer. Load and show requests are posted to the UI thread of the
 * current player activity. Ad events and record control go the other way, as Unity messages to the
 * object named AdBridge(Clone). Each message carries the ad type as text, or an empty string when
 * there is no data.
 */
package com.belbera.sim.game.cash.adbridge;

import android.app.Activity;

import com.belbera.sim.game.cash.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import i3.AdManager;

public class UnityAdBridge {

    public static boolean isAdLoaded(int adType) {
        return AdManager.isLoaded(adType);
    }

    public static boolean isAdLoadedWhenShow(int adType) {
        return AdManager.isLoadedWhenShow(adType);
    }

    public static boolean isLoadAdOnVideoClose(int adType) {
        return AdManager.isLoadOnVideoClose(adType);
    }

    /**
     * Does nothing when no player activity exists, because runSafelyOnUiThread drops the action.
     */
    public static void loadAd(final int adType) {
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.load(adType);
            }
        });
    }

    public static void logMsg(String json) {
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    public static void onAdClicked(int adType) {
        // UnitySendMessage calls the named method on the named GameObject, so the object and
        // method names must match the C# side exactly.
        UnityPlayer.UnitySendMessage("AdBridge(Clone)", "OnAdClicked", String.valueOf(adType));
    }

    public static void onAdClosed(int adType) {
        UnityPlayer.UnitySendMessage("AdBridge(Clone)", "OnAdClosed", String.valueOf(adType));
    }

    public static void onAdFailure(int adType) {
        UnityPlayer.UnitySendMessage("AdBridge(Clone)", "OnAdFailure", String.valueOf(adType));
    }

    public static void onAdLoaded(int adType) {
        UnityPlayer.UnitySendMessage("AdBridge(Clone)", "OnAdLoaded", String.valueOf(adType));
    }

    public static void onAdRewarded(int adType) {
        UnityPlayer.UnitySendMessage("AdBridge(Clone)", "OnAdRewarded", String.valueOf(adType));
    }

    public static void pauseRecord() {
        // Sends an empty string because this message has no argument.
        UnityPlayer.UnitySendMessage("AdBridge(Clone)", "PauseRecord", "");
    }

    public static void resumeRecord() {
        UnityPlayer.UnitySendMessage("AdBridge(Clone)", "ResumeRecord", "");
    }

    /**
     * Returns without running the action while the activity is null, so calls before the activity
     * is set do nothing. An exception thrown by the action is printed instead of reaching the UI
     * thread's looper.
     */
    private static void runSafelyOnUiThread(final Runnable action) {
        Activity activity = UnityPlayerActivity.sPlayerActivity;

        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    action.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void showAd(final int adType) {
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.show(adType);
            }
        });
    }

    public static void stopRecord() {
        UnityPlayer.UnitySendMessage("AdBridge(Clone)", "StopRecord", "");
    }

    public static String getTransferFlowAds() {
        return "";
    }
}
