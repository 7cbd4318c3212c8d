/*
 * Checks the analytics jobs end to end by calling them and reading static sinks:
 * EventRecorder.records for in-house events, TrackingManager events, InstallTracker referrer calls
 * and the upload counter. Private members are reached through the reflective call and field
 * helpers, which AnalyticsRulesTest reuses. The sinks are shared across tests, so setUp clears the
 * ones the tests count.
 */
package com.belbera.sim.game.cash.analytics;

import static java.util.Collections.frequency;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import app.cash.helpers.AnalyticsLogger;
import com.belbera.sim.game.cash.UnityPlayerActivity;
import com.belbera.sim.game.cash.config.RemoteConfigHelper;
import com.belbera.sim.game.cash.receiver.RfReceiver;
import com.belbera.sim.game.cash.service.SyncService;
import com.belbera.sim.game.cash.service.SyncServiceJbS;
import com.belbera.sim.game.cash.util.AppEventsUtil;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.yz.base.ptoes.MgBSS;
import dispatch.LogDispatcher;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import loggers.EventLogger;
import m6.EventRecorder;
import onlinelog.OnlineLogUploader;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import tracking.InstallTracker;
import tracking.LoginTracker;
import tracking.TrackingConfig;
import tracking.TrackingHub;
import tracking.TrackingManager;

/** One test per analytics job. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        EventRecorder.records.clear();
        InstallTracker.referrerCalls.clear();
        TrackingManager.with(app).events.clear();
    }

    /**
     * Invokes a static, possibly private method by exact parameter types; the null receiver only
     * works for static methods.
     */
    static Object call(Class<?> c, String name, Class<?>[] types, Object... args) throws Exception {
        Method m = c.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(null, args);
    }

    static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static int count(String kind, String name) throws Exception {
        int n = 0;
        // Iterates a copy of the records, so events added while counting cannot disturb the loop.
        for (JSONObject r : EventRecorder.records.toArray(new JSONObject[0])) {
            if (r.getString("kind").equals(kind) && r.getString("name").equals(name)) n++;
        }
        return n;
    }

    @Test
    public void appStartConfiguresTrackingAndLoginReachesFirebaseHelper() throws Exception {
        TrackingConfig config = TrackingManager.with(app).getConfig();
        assertNotNull(config);
        // Pins values taken from the tracking configuration set up when the app started.
        assertEquals(52428800L, config.settings.get("maxCacheSize"));
        assertEquals("167", config.parameters.values().iterator().next());
        List<LogDispatcher> dispatchers = TrackingHub.getInstance().dispatchers;
        // Events are read from the first logger of the last registered dispatcher, recorded as
        // name:bundle strings.
        EventLogger logger = dispatchers.get(dispatchers.size() - 1).loggers.get(0);

        // Clearing the static instance makes the assert below prove that trackLogin itself creates
        // it.
        field(FirebaseAnalyticsHelper.class, "sInstance").set(null, null); // the reporter must make it
        LoginTracker.trackLogin(app);
        assertNotNull(field(FirebaseAnalyticsHelper.class, "sInstance").get(null));
        assertTrue(logger.events.contains("login:Bundle[{}]"));
    }

    @Test
    public void eventsGoToInHouseAnalyticsWithGroups() throws Exception {
        k3.UserGroup group = new k3.UserGroup();
        group.group = "B";
        AnalyticsHelper.GROUP_MAP.put("t1", group);
        AnalyticsHelper.updateUserGroup();
        AnalyticsHelper helper = AnalyticsHelper.getInstance(app);
        helper.sendEvent("pay", "success", "p1");
        AnalyticsHelper.sendRealTimeEvents("verification", "check", "x");
        helper.sendView("shop");
        // GROUP_MAP is static; clearing it and updating again keeps group B out of later tests.
        AnalyticsHelper.GROUP_MAP.clear();
        AnalyticsHelper.updateUserGroup();

        JSONObject event = EventRecorder.records.get(0);
        assertEquals("success", event.getString("action"));
        assertEquals("B", event.getJSONArray("groups").getJSONObject(0).getString("group"));
        assertFalse(event.getBoolean("realtime"));
        // The second record came from sendRealTimeEvents and is flagged realtime, unlike
        // sendEvent's.
        assertTrue(EventRecorder.records.get(1).getBoolean("realtime"));
        assertEquals(1, count("view", "shop"));
    }

    @Test
    public void firebaseHelperBuildsBundlesAndGatesAdLoadLog() throws Exception {
        // Numbers come back as strings and a nested object as its JSON text, e.g. level 3 becomes
        // "3".
        Bundle b = (Bundle) call(FirebaseAnalyticsHelper.class, "formatBunble", new Class<?>[]{String.class}, "{\"level\":3,\"o\":{\"a\":1}}");
        assertEquals("3", b.getString("level"));
        assertEquals("{\"a\":1}", b.getString("o"));
        assertFalse((Boolean) call(FirebaseAnalyticsHelper.class, "isSendLoadADLog", new Class<?>[0]));
        // The gate reads the JSON under "config" in the package's v2 playerprefs file; absent, it
        // is off.
        app.getSharedPreferences(app.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE).edit()
                .putString("config", "{\"isSendAdLoadLog\":1}").commit();
        assertTrue((Boolean) call(FirebaseAnalyticsHelper.class, "isSendLoadADLog", new Class<?>[0]));
    }

    @Test
    public void remoteConfigStartsFromDefaults() {
        // Idling lets any posted setup finish; the assertions then expect the default values.
        ShadowLooper.idleMainLooper();
        assertEquals(3600, RemoteConfigHelper.getValueByKey("cache_expiration", -1));
        assertFalse(RemoteConfigHelper.isUserBehaviorLogEnable());
    }

    @Test
    public void backgroundSyncUploadsAtMostEveryTenMinutes() throws Exception {
        JobScheduler js = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull(js.getPendingJob(8888));
        int uploads = OnlineLogUploader.uploads.get();
        // runSync uploads and stamps ONLINE_LOG_LAST_TIME; the job started right after falls
        // within ten minutes of that stamp, so uploads rise by one in total while the referrer
        // call and the reach event happen on both runs, two each.
        SyncService.runSync(app);
        long last = app.getSharedPreferences("cash", Context.MODE_PRIVATE).getLong("ONLINE_LOG_LAST_TIME", 0);
        assertTrue(last > 0);
        Robolectric.buildService(SyncServiceJbS.class).create().get().onStartJob(null);
        assertEquals(uploads + 1, OnlineLogUploader.uploads.get());
        assertEquals(1, frequency(TrackingManager.with(app).events, "online"));
        assertEquals(2, InstallTracker.referrerCalls.size());
        assertEquals(2, count("basic", "reach"));
    }

    @Test
    public void installReferrerIsHandledOncePerProcess() throws Exception {
        // The flag is static; resetting it lets this test's broadcast be the first handled.
        RfReceiver.installReferrerHandled = false;
        int installs = MgBSS.installs.get();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=x"));
        ShadowLooper.idleMainLooper();
        assertEquals("utm_source=x", PreferenceManager.getDefaultSharedPreferences(app).getString("INSTALL_REFERRER_BACKUP", null));
        // The referrer is backed up at once but two seconds later has still not reached
        // InstallTracker, so the hand-off comes later; the next loop waits up to five more seconds
        // for it.
        Thread.sleep(2000);
        assertFalse(InstallTracker.referrerCalls.contains("utm_source=x"));
        for (int i = 0; i < 50 && (MgBSS.installs.get() == installs || InstallTracker.referrerCalls.isEmpty()); i++) Thread.sleep(100);
        assertEquals(1, InstallTracker.referrerCalls.size());
        assertTrue(InstallTracker.referrerCalls.contains("utm_source=x"));
        assertEquals(installs + 1, MgBSS.installs.get());

        // The flag is now set, so a second referrer changes nothing, not even the backup.
        new RfReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=y"));
        assertEquals("utm_source=x", PreferenceManager.getDefaultSharedPreferences(app).getString("INSTALL_REFERRER_BACKUP", null));
    }

    @Test
    public void rootActivityLogsLoginOncePerProcess() throws Exception {
        // isSentLogin is static; resetting it lets the first launch here log, and the second must
        // not.
        field(com.belbera.sim.game.cash.BaseLoginActivity.class, "isSentLogin").set(null, false);
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        assertEquals(1, frequency(TrackingManager.with(app).events, "login"));
        assertEquals(1, count("basic", "login"));
    }

    @Test
    public void facebookEventsGoThroughAppEventsLogger() {
        // The application id has to be set before sdkInitialize; debug mode with the APP_EVENTS
        // behaviour makes logged events appear under the FacebookSDK.AppEvents tag, which
        // ShadowLog captures for the assertion.
        FacebookSdk.setApplicationId("1234567890");
        FacebookSdk.sdkInitialize(app);
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        AppEventsLogger logger = AppEventsLogger.newLogger(app);
        AppEventsUtil.logEvent(logger, "level_won");
        AnalyticsLogger.logEvent(logger, "level_lost");
        String log = ShadowLog.getLogsForTag("FacebookSDK.AppEvents").toString();
        assertTrue(log, log.contains("level_won") && log.contains("level_lost"));
    }
}
