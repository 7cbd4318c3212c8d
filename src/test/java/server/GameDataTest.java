/*
 * Starts a fresh GameServer before each test, shuts it down after, and exercises app code that
 * talks to it. Level data goes through LevelBridge and LevelDataFetcher, screenshot downloads
 * through FileUtils, and reports through AnswerAdapter's like button. That work finishes on other
 * threads, so tests poll with await, which also runs the main looper so callbacks posted there can
 * complete. Setup also marks external storage as mounted and places an UnityPlayerActivity
 * instance in sPlayerActivity; teardown clears it.
 */
package server;

import android.content.Context;
import android.os.Environment;
import android.widget.FrameLayout;

import com.belbera.sim.game.cash.R;
import com.belbera.sim.game.cash.UnityPlayerActivity;
import com.belbera.sim.game.cash.adbridge.LevelBridge;
import com.belbera.sim.game.cash.util.Utility;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import app.adapter.AnswerAdapter;
import app.adapter.FeedItem;
import app.cash.helpers.DataCache;
import app.cash.helpers.FileUtils;
import bean.VideoItem;
import w3.LevelDataFetcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Level data, level screenshots and behaviour reports against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GameDataTest {
    private GameServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
        context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The activity is only constructed, never created.
        UnityPlayerActivity.sPlayerActivity = Robolectric.buildActivity(UnityPlayerActivity.class).get();
    }

    @After
    public void tearDown() {
        UnityPlayerActivity.sPlayerActivity = null;
        server.shutdown();
    }

    /** Waits up to 10 s for the condition, running the main looper. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms. After each failed check it asserts the deadline has not passed, then
        // runs any pending main-looper tasks.
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void requestedLevelDataReachesTheGame() throws Exception {
        server.levelData = "{\"levels\":[1,2]}";
        // Nothing is cached yet, so the getter returns an empty string.
        assertEquals("", LevelBridge.getLevelData(""));
        LevelBridge.requestLevelData("");
        await(() -> !LevelBridge.getLevelData("").isEmpty());
        assertEquals("{\"levels\":[1,2]}", LevelBridge.getLevelData(""));
    }

    @Test
    public void levelDataErrorsKeepTheCacheAndItExpires() throws Exception {
        server.levelData = "{\"levels\":[1]}";
        // A good response is fetched and cached. Each failure that follows returns null and leaves
        // the cache as it was.
        assertNotNull(new LevelDataFetcher(context).fetch());
        server.levelData = "not json";
        assertNull(new LevelDataFetcher(context).fetch());
        server.levelData = null; // 404
        assertNull(new LevelDataFetcher(context).fetch());
        // Binding a socket and closing it yields a local port with nothing listening, so the
        // connection is refused.
        ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        closed.close();
        System.setProperty("cash.api.url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        assertNull(new LevelDataFetcher(context).fetch());
        // After all three failures, the earlier good data is still returned.
        assertEquals("{\"levels\":[1]}", LevelBridge.getLevelData(""));
        long tenSecondsAgo = System.currentTimeMillis() - 10000;
        // A hand-written cache entry: a 13-digit zero-padded timestamp from ten seconds ago, a
        // dash, 5, a space, then the data. The getter no longer returns it.
        DataCache.getDefault(context).putString("LEVEL_CACHE_KEY", String.format("%013d-5 {\"levels\":[1]}", tenSecondsAgo));
        assertEquals("", LevelBridge.getLevelData(""));
    }

    @Test
    public void screenshotsAreDownloadedOnceAndNeverPartly() throws Exception {
        final File dir = new File(Utility.getLevelScsImgFilePathDir(context));
        final byte[] one = {1, 2, 3};
        final byte[] two = {4, 5, 6, 7};
        server.files.put("/screenshots/1.png", one);
        server.files.put("/screenshots/2.png", two);
        FileUtils.preloadLevelImages(context, "[1,2]");
        // Both files must match the served bytes exactly.
        await(() -> Arrays.equals(one, read(new File(dir, "1.png"))) && Arrays.equals(two, read(new File(dir, "2.png"))));

        assertTrue(new File(dir, "2.png").delete());
        server.requests.clear();
        FileUtils.preloadLevelImages(context, "[1,2]");
        await(() -> Arrays.equals(two, read(new File(dir, "2.png"))));
        // Only the deleted file is requested again; the one already on disk is skipped.
        assertEquals(Collections.singletonList("GET /screenshots/2.png"), server.requests);

        assertTrue(new File(dir, "2.png").delete());
        server.files.remove("/screenshots/2.png");
        server.requests.clear();
        // The server no longer has this file, so the request fails.
        FileUtils.preloadLevelImages(context, "[2]");
        await(() -> !server.requests.isEmpty());
        // Waits past the request so a late write would have happened, then checks that no file,
        // not even a partial one, was left.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertFalse(new File(dir, "2.png").exists());

        server.requests.clear();
        // With no active network, preloading sends no requests at all.
        shadowOf(context.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        FileUtils.preloadLevelImages(context, "[2]");
        Thread.sleep(300);
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void aLikeReachesTheServerAsItsReport() throws Exception {
        FeedItem<VideoItem> item = new FeedItem<VideoItem>();
        item.setItemType(1);
        // The entity is parsed from JSON holding only the id 5.
        item.setEntity(new Gson().fromJson("{\"id\":5}", VideoItem.class));
        AnswerAdapter adapter = new AnswerAdapter(context, "test");
        adapter.setNewData(Collections.<FeedItem>singletonList(item));
        // View type 1 matches the item type set above, so the like-button layout is used.
        BaseViewHolder holder = adapter.createViewHolder(new FrameLayout(context), 1);
        adapter.bindViewHolder(holder, 0);
        holder.getView(R.id.like_btn).performClick();
        await(() -> !server.reports.isEmpty());
        // The report carries the video id as the string "5" and action 1 for a like.
        assertEquals("5", server.reports.get(0).getString("videoId"));
        assertEquals(1, server.reports.get(0).getInt("action"));
    }

    private static byte[] read(File file) throws Exception {
        // Returns null for a missing file so that await keeps polling.
        return file.exists() ? Files.readAllBytes(file.toPath()) : null;
    }
}
