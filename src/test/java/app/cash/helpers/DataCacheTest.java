/*
 * Robolectric tests of DataCache on temporary folders. They check that stored JSON reads back and
 * that headered values expire at their save time plus their lifetime. They also check that the
 * oldest file goes once the count limit is passed, and that a size-limited cache still evicts
 * after a lookup of a missing key.
 */
package app.cash.helpers;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DataCacheTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A header: 13 digits of save time, '-', the lifetime in seconds, a space. */
    private static String withHeader(long savedAt, int seconds, String value) {
        // %013d pads the time to 13 digits: savedAt 42 with 100 seconds gives 0000000000042-100
        // followed by a space and the value.
        return String.format("%013d-%d %s", savedAt, seconds, value);
    }

    @Test
    public void storedJsonComesBackUntilItExpires() throws Exception {
        File dir = tmp.newFolder();
        DataCache cache = DataCache.getInstance(dir, 1000000L, 100);
        cache.putJSONObject("plain", new JSONObject("{\"a\":1}"));
        assertEquals(1, cache.getAsJSONObject("plain").getInt("a"));
        assertNull(cache.getAsJSONObject("absent"));
        long now = System.currentTimeMillis();
        cache.putString("fresh", withHeader(now, 100, "{\"b\":2}"));
        assertEquals(2, cache.getAsJSONObject("fresh").getInt("b"));
        // Saved 101 seconds ago with a 100-second life, this entry has already expired, but its
        // file is still written, making three files.
        cache.putString("stale", withHeader(now - 101000L, 100, "{\"c\":3}"));
        assertEquals(3, dir.list().length);
        // Reading the expired key returns null and also deletes its file, taking the count from 3
        // to 2.
        assertNull(cache.getAsString("stale"));
        assertEquals(2, dir.list().length);
        assertNull(cache.getAsJSONObject("stale"));
    }

    @Test
    public void oldestFileGoesPastTheCountLimit() throws Exception {
        File dir = tmp.newFolder();
        DataCache cache = DataCache.getInstance(dir, 1000000L, 2);
        Thread.sleep(100); // lets the loader of existing files finish
        for (String key : new String[]{"one", "two", "three"}) {
            cache.putString(key, key);
            // The pauses give each file a distinct, increasing time, so "one" is plainly the
            // oldest when "three" pushes the count past 2.
            Thread.sleep(20);
        }
        assertEquals(2, dir.list().length);
        assertNull(cache.getAsString("one"));
        assertEquals("two", cache.getAsString("two"));
        assertEquals("three", cache.getAsString("three"));
    }

    @Test
    public void aLookedUpMissingKeyDoesNotStopEvictionBySize() throws Exception {
        // A 10-byte limit means two 8-character values can't both stay.
        DataCache cache = DataCache.getInstance(tmp.newFolder(), 10L, 100);
        Thread.sleep(100);
        assertNull(cache.getAsString("missing"));
        Thread.sleep(20);
        cache.putString("a", "12345678");
        Thread.sleep(20);
        // The second put runs on its own thread behind a timeout, so a hang fails the test instead
        // of blocking it.
        FutureTask<Void> put = new FutureTask<Void>(() -> {
            cache.putString("b", "12345678");
            return null;
        });
        Thread thread = new Thread(put);
        thread.setDaemon(true);
        thread.start();
        put.get(10, TimeUnit.SECONDS); // over the size limit, "a" must go
        assertNull(cache.getAsString("a"));
        assertEquals("12345678", cache.getAsString("b"));
    }
}
