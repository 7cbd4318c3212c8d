/*
 * Exercises UnityAdBridge's static calls through a launched activity, reading what reached the
 * game from UnityPlayer.messages, and the ad log helpers, whose batches land in LogSender.sent and
 * whose impressions land in ImpressionTracker.tracked. These sinks are static, so setUp clears
 * them before every test. Logs may be sent from another thread, so nextLog polls for them.
 */
package com.belbera.sim.game.cash.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.belbera.sim.game.cash.UnityPlayerActivity;
import com.belbera.sim.game.cash.adbridge.UnityAdBridge;
import com.unity3d.player.UnityPlayer;

import f4.ImpressionTracker;
import j3.LogSender;
import java.util.Arrays;
import k4.ImpressionData;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The game's ad bridge and the ad logs. */
@RunWith(RobolectricTestRunner.class)
public class AdBridgeTest {

    @Before
    public void setUp() {
        UnityPlayer.messages.clear();
        LogSender.sent.clear();
        ImpressionTracker.tracked.clear();
    }

    private static JSONObject nextLog() throws Exception {
        // Polls up to 100 × 50 ms, about five seconds; if nothing arrived, remove(0) throws and
        // the test fails. Each batch must hold exactly one item.
        for (int i = 0; i < 100 && LogSender.sent.isEmpty(); i++) Thread.sleep(50);
        JSONArray items = LogSender.sent.remove(0);
        assertEquals(1, items.length());
        return items.getJSONObject(0);
    }

    @Test
    public void gameLoadsAndShowsAdsThroughTheActivity() {
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityAdBridge.loadAd(2);
        assertTrue(UnityAdBridge.isAdLoaded(2));
        UnityAdBridge.showAd(2);
        // Showing uses up the loaded ad; showing slot 3, never loaded, reports OnAdFailure(3)
        // instead.
        assertFalse(UnityAdBridge.isAdLoaded(2));
        UnityAdBridge.showAd(3);
        assertEquals(Arrays.asList("AdBridge(Clone).OnAdLoaded(2)", "AdBridge(Clone).OnAdRewarded(2)",
                "AdBridge(Clone).OnAdClosed(2)", "AdBridge(Clone).OnAdFailure(3)"), UnityPlayer.messages);

        controller.pause().stop().destroy();
        // After the activity is destroyed, loading does nothing: slot 4 stays unloaded and no
        // fifth message appears, even after idling.
        UnityAdBridge.loadAd(4);
        ShadowLooper.idleMainLooper();
        assertFalse(UnityAdBridge.isAdLoaded(4));
        assertEquals(4, UnityPlayer.messages.size());
    }

    @Test
    public void bridgeRunsAdCallsOnTheUiThreadAndSendsRecordMessages() throws Exception {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        Thread game = new Thread(() -> UnityAdBridge.loadAd(5));
        game.start();
        game.join();
        // Called off the main thread, the load is only posted; it takes effect once the main
        // looper runs.
        assertFalse(UnityAdBridge.isAdLoaded(5));
        ShadowLooper.idleMainLooper();
        assertTrue(UnityAdBridge.isAdLoaded(5));

        UnityPlayer.messages.clear();
        // Unlike loads, the record calls send their messages at once, in call order.
        UnityAdBridge.pauseRecord();
        UnityAdBridge.resumeRecord();
        UnityAdBridge.stopRecord();
        assertEquals(Arrays.asList("AdBridge(Clone).PauseRecord()", "AdBridge(Clone).ResumeRecord()",
                "AdBridge(Clone).StopRecord()"), UnityPlayer.messages);
    }

    @Test
    public void impressionsAreLoggedAndTracked() throws Exception {
        AdLogUtils.onImpression("level_end", 3, 7);
        JSONObject item = nextLog();
        // onImpression(placement, group, level) joins group and level with a dash: 3 and 7 give
        // "3-7".
        assertEquals("3-7", item.getString("slotId"));
        assertEquals("level_end", item.getString("placement"));
        assertEquals(1, item.getInt("logType"));
        assertEquals(1, item.getInt("count"));
        assertFalse(item.has("cache_usage"));

        AdLogUtils.sendImpressionLog("net", "video", 9);
        assertEquals(Arrays.asList("net,imp,video,9,"), ImpressionTracker.tracked);
        assertEquals("net,video,9", ShadowLog.getLogsForTag("imp").get(0).msg);
    }

    @Test
    public void slotIndexAndCacheUsageJoinTheLogWhenSet() throws Exception {
        ImpressionData data = new ImpressionData();
        data.placement = "level_end";
        data.groupId = 3;
        data.levelId = 7;
        data.slotIndex = 2;
        data.cacheUsage = "hit";
        data.callToAction = "Install";
        AdLogUtils.sendLog(RuntimeEnvironment.getApplication(), data);
        JSONObject item = nextLog();
        assertEquals("3-7-2", item.getString("slotId"));
        assertEquals("hit", item.getString("cache_usage"));
        assertEquals("Install", item.getString("callToAction"));
        // A slot index of 0 is still appended, giving "3-7-0", so zero counts as set.
        data.slotIndex = 0;
        AdLogUtils.sendLog(RuntimeEnvironment.getApplication(), data);
        assertEquals("3-7-0", nextLog().getString("slotId"));
    }
}
