/*
 * Checks that getString2 returns a stored string. On a key holding an int or a boolean, it returns
 * null and records one sp_bug event whose action is the key and whose label is the stored value.
 */
package app.cash.helpers;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import m6.EventRecorder;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PrefsHelperTest {

    @Test
    public void getString2OnAnotherTypeReportsSpBug() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrefsHelper.putString2(app, "name", "bob");
        assertEquals("bob", PrefsHelper.getString2(app, "name"));
        PrefsHelper.putInt2(app, "lives", 7);
        PrefsHelper.putBoolean2(app, "flag", true);
        // Cleared so that only the two mismatched reads below are counted.
        EventRecorder.records.clear();
        assertNull(PrefsHelper.getString2(app, "lives"));
        assertNull(PrefsHelper.getString2(app, "flag"));
        assertEquals(2, EventRecorder.records.size());
        JSONObject first = EventRecorder.records.get(0), second = EventRecorder.records.get(1);
        assertEquals("sp_bug", first.getString("name"));
        assertEquals("lives", first.getString("action"));
        assertEquals("7", first.getString("label"));
        assertEquals("flag", second.getString("action"));
        // A stored boolean true shows up as label -1 rather than as its value.
        assertEquals("-1", second.getString("label"));
    }
}
