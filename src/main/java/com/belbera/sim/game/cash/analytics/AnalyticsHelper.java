/*
 * Wraps an analytics recorder behind a lazily created singleton and keeps static A/B test state.
 * Static maps hold each test id's value list, its user group and real-time flags. updateUserGroup
 * turns the group map into a JSON array, which is attached before every event is logged. The
 * static send helpers forward only when the instance already exists; the notification helper is
 * the exception, because it creates the instance. A login adds a reach event when the last one is
 * over ten minutes old or from another day.
 */
package com.belbera.sim.game.cash.analytics;

import android.content.Context;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import k3.UserGroup;

import m6.EventRecorder;
import m6.SelfAnalytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.cash.helpers.Config;

public class AnalyticsHelper {
    /**
     * Keys are test ids. A test counts only when its list contains 2350.
     */
    private static final HashMap<String, List<Integer>> AB_TEST_MAP = new HashMap<String, List<Integer>>();
    public static final HashMap<String, UserGroup> GROUP_MAP = new HashMap<String, UserGroup>();
    public static final HashMap<String, Integer> REAL_TIME_MAP = new HashMap<String, Integer>();
    private static AnalyticsHelper sInstance = null;
    /**
     * Static fields start in declaration order, so the maps above exist but are empty here and
     * this flag starts false.
     */
    public static boolean mRealTimeReport = checkRealTime();
    /**
     * Starts null for the same reason: GROUP_MAP is empty when the class loads.
     */
    public static JSONArray mUserGroupJson = updateUserGroup();
    private EventRecorder mRecorder;
    private SelfAnalytics mSelfAnalytics;
    private Context mContext;
    /**
     * Epoch milliseconds of the last reach event. Zero means none has been sent, which makes the
     * first throttle check pass.
     */
    public static long send_reach_analytics_lasttime = 0L;

    private AnalyticsHelper(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }
        mSelfAnalytics = SelfAnalytics.create(context, "167", Config.channel, null);
        // The recorder is taken before setEnabled(false), so mRecorder is non-null whenever
        // construction succeeds.
        mRecorder = mSelfAnalytics.getRecorder();
        mSelfAnalytics.setEnabled(false);
    }

    /**
     * Sets and returns true only when some test list contains 2350 and any entry in REAL_TIME_MAP
     * equals 1. REAL_TIME_MAP is searched as a whole, not under the same test key.
     */
    public static boolean checkRealTime() {
        if (AB_TEST_MAP.size() > 0) {
            for (Map.Entry<String, List<Integer>> entry : AB_TEST_MAP.entrySet()) {
                List<Integer> list = entry.getValue();
                if (list != null && list.size() > 0) {
                    if (list.contains(2350) && REAL_TIME_MAP.containsValue(1)) {
                        mRealTimeReport = true;
                        return true;
                    }
                }
            }
        }
        mRealTimeReport = false;
        return false;
    }

    public static AnalyticsHelper getInstance(Context context) {
        // Locks on the SelfAnalytics class object, which it shares with any other code that
        // synchronises on it. The first caller's context builds the instance and later contexts
        // are ignored. A null first context throws from the constructor.
        synchronized (SelfAnalytics.class) {
            if (sInstance == null) {
                sInstance = new AnalyticsHelper(context);
                sInstance.mContext = context.getApplicationContext();
            }
            return sInstance;
        }
    }

    /**
     * Returns null for an empty key, an unknown test, a list without 2350, or a missing or null
     * group.
     */
    public static String getTestUserGroup(String key) {
        String group = null;
        if (TextUtils.isEmpty(key)) return group;
        if (AB_TEST_MAP.size() > 0) {
            if (AB_TEST_MAP.containsKey(key)) {
                List<Integer> list = AB_TEST_MAP.get(key);
                if (list != null && list.size() > 0) {
                    if (list.contains(2350)) {
                        if (GROUP_MAP.containsKey(key)) {
                            UserGroup groupObj = GROUP_MAP.get(key);
                            if (groupObj != null) {
                                group = groupObj.group;
                            }
                        }
                    }
                }
            }
        }
        return group;
    }

    /**
     * Compares year and day of year in the default time zone. For example, 23:59 and 00:01 the
     * next day count as different days.
     */
    public static boolean isSameDay(long a, long b) {
        boolean same = false;
        try {
            Calendar ca = Calendar.getInstance();
            ca.setTime(new Date(a));
            Calendar cb = Calendar.getInstance();
            cb.setTime(new Date(b));
            same = ((ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)) && (ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR)));
        } catch (Exception ex) {
        }
        return same;
    }

    private static boolean mustSendActiveAnalytic() {
        long now = System.currentTimeMillis();
        long lastTime = send_reach_analytics_lasttime;
        // True when more than 600000 ms have passed or the calendar day changed. With the initial
        // value of zero, the first call is always true.
        return ((now - lastTime) > 10 * 60 * 1000 || !isSameDay(now, lastTime));
    }

    public static void sendEvents(String category, String action, String label) {
        AnalyticsHelper helper = AnalyticsHelper.sInstance;
        if (helper != null) {
            helper.sendEvent(category, action, label);
        }
    }

    public static void sendNotificationShowAnalytics(Context context, String title, String subTitle) {
        if (context == null) return;
        try {
            // Creates the singleton if needed, and any exception is swallowed.
            AnalyticsHelper helper = getInstance(context);
            helper.sendEvent("notification_show", title, subTitle);
        } catch (Exception e) {
        }
    }

    public static void sendRealTimeEvents(String category, String action, String label) {
        if (AnalyticsHelper.sInstance != null) {
            AnalyticsHelper.sInstance.sendEvent(category, action, label, true);
        }
    }

    /**
     * Skips entries with a null group. A failed put still adds the partly filled object. When
     * nothing is added, the shared field is reset to null.
     */
    public static JSONArray updateUserGroup() {
        int size = GROUP_MAP.size();
        if (size > 0) {
            JSONArray jsonArray = new JSONArray();
            for (Map.Entry<String, UserGroup> entry : GROUP_MAP.entrySet()) {
                JSONObject json = new JSONObject();
                UserGroup group = entry.getValue();
                if (group != null) {
                    try {
                        json.put("testid", entry.getKey());
                        json.put("group", group.group);
                        json.put("realtime", group.realtime);
                    } catch (JSONException e) {

                    }
                    jsonArray.put(json);
                }
            }
            if (jsonArray.length() > 0) {
                mUserGroupJson = jsonArray;
                return jsonArray;
            }
        }
        mUserGroupJson = null;
        return null;
    }

    public void init() {
        if (mSelfAnalytics == null) return;
        mSelfAnalytics.start();
    }

    public void sendBasicAnalytics(String event) {
        if (mRecorder == null) return;
        mRecorder.record(event);
    }

    public void sendEvent(String category, String action, String label) {
        if (mRecorder == null) return;
        // Reads the shared group array at send time, so the latest updateUserGroup result goes
        // with each event.
        mSelfAnalytics.setUserGroup(mUserGroupJson);
        mRecorder.logEvent(category, action, label);
    }

    public void sendLoginAnalytics() {
        // When the throttle allows, reach is recorded and its timestamp updated before the login
        // event.
        if (mustSendActiveAnalytic()) {
            sendReachAnalytics();
        }
        sendBasicAnalytics("login");
    }

    public void sendReachAnalytics() {
        sendBasicAnalytics("reach");
        send_reach_analytics_lasttime = System.currentTimeMillis();
    }

    public void sendView(String view) {
        if (mRecorder == null) return;
        mRecorder.logView(view);
    }

    /**
     * Same as the public overload but passes the real-time flag through. It is reached from
     * sendRealTimeEvents.
     */
    private void sendEvent(String category, String action, String label, boolean realTime) {
        if (mRecorder == null) return;
        mSelfAnalytics.setUserGroup(mUserGroupJson);
        mRecorder.logEvent(category, action, label, realTime);
    }
}
