/*
 * Pins the rules behind the analytics jobs: which A/B group a test id yields, when real-time
 * reporting switches on, when a login also sends reach, how bad JSON converts, and how an empty
 * referrer is treated. The static maps it fills outlive a test, so tearDown empties them.
 */
package com.belbera.sim.game.cash.analytics;

import static com.belbera.sim.game.cash.analytics.AnalyticsJobsTest.call;
import static com.belbera.sim.game.cash.analytics.AnalyticsJobsTest.count;
import static com.belbera.sim.game.cash.analytics.AnalyticsJobsTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.belbera.sim.game.cash.receiver.RfReceiver;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import k3.UserGroup;
import m6.EventRecorder;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the analytics jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @SuppressWarnings("unchecked")
    private static HashMap<String, List<Integer>> abTests() throws Exception {
        // AB_TEST_MAP is private and static, so it is fetched by reflection and cast to its map
        // type.
        return (HashMap<String, List<Integer>>) field(AnalyticsHelper.class, "AB_TEST_MAP").get(null);
    }

    @After
    public void tearDown() throws Exception {
        abTests().clear();
        AnalyticsHelper.GROUP_MAP.clear();
        AnalyticsHelper.REAL_TIME_MAP.clear();
    }

    @Test
    public void abGroupAndRealTimeConditions() throws Exception {
        UserGroup b = new UserGroup();
        b.group = "B";
        AnalyticsHelper.GROUP_MAP.put("t1", b);
        AnalyticsHelper.GROUP_MAP.put("t2", b);
        abTests().put("t1", Arrays.asList(7, 2350));
        abTests().put("t2", Arrays.asList(7));
        abTests().put("t3", Arrays.asList(2350));
        // A group is returned only when the test id has a group entry and its A/B list holds 2350;
        // t2 lacks 2350, t3 lacks a group, and the empty id matches nothing.
        assertEquals("B", AnalyticsHelper.getTestUserGroup("t1"));
        assertNull(AnalyticsHelper.getTestUserGroup("t2")); // no 2350
        assertNull(AnalyticsHelper.getTestUserGroup("t3")); // no group
        assertNull(AnalyticsHelper.getTestUserGroup(""));

        AnalyticsHelper.REAL_TIME_MAP.put("t2", 0);
        assertFalse(AnalyticsHelper.checkRealTime());
        // Any entry with value 1 turns reporting on, whatever its key; checkRealTime also stores
        // the result in mRealTimeReport.
        AnalyticsHelper.REAL_TIME_MAP.put("t9", 1); // any test's value 1 counts
        assertTrue(AnalyticsHelper.checkRealTime());
        assertTrue(AnalyticsHelper.mRealTimeReport);
        // With t1 and t3 gone, no remaining A/B list holds 2350, and checkRealTime turns false
        // although t9 still maps to 1.
        abTests().remove("t1");
        abTests().remove("t3");
        assertFalse(AnalyticsHelper.checkRealTime());
    }

    @Test
    public void loginSendsReachAfterTenMinutesOrOnANewDay() throws Exception {
        AnalyticsHelper helper = AnalyticsHelper.getInstance(app);
        EventRecorder.records.clear();
        // Eleven minutes since the last reach is past the ten-minute limit, so this login also
        // sends reach, recorded before login.
        AnalyticsHelper.send_reach_analytics_lasttime = System.currentTimeMillis() - 11 * 60 * 1000;
        helper.sendLoginAnalytics();
        assertEquals(1, count("basic", "reach"));
        assertEquals("reach", EventRecorder.records.get(0).getString("name"));
        // Called again at once, the limit holds: login is logged a second time but reach is not.
        helper.sendLoginAnalytics();
        assertEquals(1, count("basic", "reach"));
        assertEquals(2, count("basic", "login"));

        TimeZone saved = TimeZone.getDefault();
        long now = System.currentTimeMillis();
        long day = 24 * 3600 * 1000L;
        // Picks the offset that makes local time 00:01. At 20:00 UTC, now % day is 72,000,000, so
        // the offset is 60,000 − 72,000,000 = −71,940,000; being below −12 h it gains a day,
        // giving 14,460,000, about +4 h. A last reach two minutes ago then lies on the previous
        // local day, so reach is sent although ten minutes have not passed.
        long offset = 60 * 1000 - now % day; // a zone where it is now 00:01
        if (offset < -12 * 3600 * 1000L) offset += day;
        try {
            TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
            AnalyticsHelper.send_reach_analytics_lasttime = now - 2 * 60 * 1000;
            helper.sendLoginAnalytics();
        } finally {
            TimeZone.setDefault(saved);
        }
        assertEquals(2, count("basic", "reach"));
    }

    @Test
    public void jsonToBundleFailuresGiveNull() throws Exception {
        // Empty, null, non-JSON and a JSON array all yield null rather than throwing.
        for (String bad : new String[]{"", null, "not json", "[1,2]"}) {
            assertNull(bad, call(FirebaseAnalyticsHelper.class, "formatBunble", new Class<?>[]{String.class}, bad));
        }
    }

    @Test
    public void emptyReferrerUsesUpTheOneHandling() {
        RfReceiver.installReferrerHandled = false;
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
        new RfReceiver().onReceive(app, intent.putExtra("referrer", ""));
        // The empty referrer already set the handled flag, so the later real one is ignored and
        // nothing is backed up.
        new RfReceiver().onReceive(app, intent.putExtra("referrer", "utm_source=z"));
        assertTrue(RfReceiver.installReferrerHandled);
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("INSTALL_REFERRER_BACKUP", null));
    }
}
