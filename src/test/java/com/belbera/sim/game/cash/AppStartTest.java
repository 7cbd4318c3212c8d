/*
 * Checks that the application exists before any activity and that launching UnityPlayerActivity
 * registers it, marks it running and shows the UnityPlayer view, with pause clearing the running
 * flag.
 */
package com.belbera.sim.game.cash;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appStartsAndShowsTheGame() {
        assertNotNull(MyApplication.instance);
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayerActivity activity = controller.get();
        // sPlayerActivity is a static reference set to the activity just launched.
        assertSame(activity, UnityPlayerActivity.sPlayerActivity);
        assertTrue(UnityPlayerActivity.mIsRunning);
        assertTrue(activity.mUnityPlayer instanceof UnityPlayer);
        assertTrue(activity.mUnityPlayer.isShown());
        // Pausing alone clears the static running flag; stop and destroy only finish the
        // lifecycle.
        controller.pause();
        assertFalse(UnityPlayerActivity.mIsRunning);
        controller.stop().destroy();
    }
}
