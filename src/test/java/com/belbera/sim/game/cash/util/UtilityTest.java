/*
 * Pins Utility's helpers: relative and formatted dates, shortened counts, calendar-day and
 * hour-window checks in the default time zone, level data read from prefs, the intents it starts,
 * network state, and storage paths. Tests that depend on local time move the default zone, and
 * restoreZone puts it back after each test. Shadows provide the network, storage, toast and
 * started-activity state that the assertions read.
 */
package com.belbera.sim.game.cash.util;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import com.belbera.sim.game.cash.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import app.cash.helpers.PrefsHelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built; JUnit makes a new instance per test, so each test
     * restores the zone it started in.
     */
    private final TimeZone savedZone = TimeZone.getDefault();

    @After
    public void restoreZone() { TimeZone.setDefault(savedZone); }

    @Test
    public void formatDateByAge() {
        long now = System.currentTimeMillis() / 1000;
        // Times are in seconds; anything under a minute old, and anything in the future, reads as
        // "just now".
        assertEquals(app.getString(R.string.text_just_now), Utility.formatDate(app, now - 30, null));
        assertEquals(app.getString(R.string.text_just_now), Utility.formatDate(app, now + 100, null));
        assertEquals(app.getString(R.string.text_ago_minute, 1), Utility.formatDate(app, now - 90, null));
        // Under an hour the pattern is ignored: 3599 s gives 59 minutes, 90 s the singular form
        // for 1.
        assertEquals(app.getString(R.string.text_ago_minutes, 59), Utility.formatDate(app, now - 3599, "x"));
        assertEquals(app.getString(R.string.text_ago_hour, 1), Utility.formatDate(app, now - 3600, null));
        assertEquals(app.getString(R.string.text_ago_hours, 23), Utility.formatDate(app, now - 86399, null));
        // Past a day the pattern is used, so the zone is fixed to make the formatted date
        // predictable.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        assertEquals("11-14", Utility.formatDate(app, 1700000000L, "MM-dd"));
        // An unusable pattern such as "qq" gives the full year-month-day form instead.
        assertEquals("2023-11-14", Utility.formatDate(app, 1700000000L, "qq"));
    }

    @Test
    public void countsAreShortened() {
        assertEquals("999", Utility.formatViews("999"));
        // One decimal after scaling: 1500 gives 1.5K and 2000000 gives 2.0M.
        assertEquals("1.5K", Utility.formatViews("1500"));
        assertEquals("2.0M", Utility.formatViews("2000000"));
        // 3200000000 is beyond int range and still shortens correctly.
        assertEquals("3.2B", Utility.formatViews("3200000000"));
        // A non-integer string gives "0".
        assertEquals("0", Utility.formatViews("12.5"));
        assertEquals("1,234,567", Utility.commaDecimal("1234567"));
    }

    @Test
    public void daysFollowTheLocalCalendar() {
        long lateUtc = 1704124740000L; // 2024-01-01 15:59 UTC, 23:59 at +8
        long twoMinutesLater = lateUtc + 120000L;
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        assertTrue(Utility.isSameDay(lateUtc, twoMinutesLater));
        assertFalse(Utility.isYesterday(lateUtc, twoMinutesLater));
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        // At GMT+8 the first time is 23:59 and the second 00:01, so the pair straddles local
        // midnight.
        assertFalse(Utility.isSameDay(lateUtc, twoMinutesLater));
        assertTrue(Utility.isYesterday(lateUtc, twoMinutesLater));
        assertFalse(Utility.isYesterday(twoMinutesLater, lateUtc));
        long newYearsEve = lateUtc - 86400000L;
        assertTrue(Utility.isYesterday(newYearsEve, lateUtc));
        // Exactly 365 days earlier lands one day-of-year before the second time but in the
        // previous year, so it must not count as yesterday.
        assertFalse(Utility.isYesterday(lateUtc - 365L * 86400000L, twoMinutesLater));
    }

    /** Moves the default zone so that the local time now is hour:30. */
    private static void localHour(int hour) {
        // Offset = (hour·60 + 30)·60000 − ms since UTC midnight. For hour 23 at 10:00 UTC:
        // 84,600,000 − 36,000,000 = 48,600,000 (+13.5 h), so local time is 23:30; for hour 3 it is
        // −23,400,000, giving 03:30.
        long now = System.currentTimeMillis() % 86400000L;
        TimeZone.setDefault(new SimpleTimeZone((int) ((hour * 60 + 30) * 60000L - now), "T"));
    }

    @Test
    public void hourWindows() {
        localHour(23);
        // A window whose start is after its end wraps past midnight; equal start and end, 5 to 5,
        // covers every hour.
        assertTrue(Utility.isHourInTimePeriod(22, 6));
        assertFalse(Utility.isHourInTimePeriod(10, 18));
        assertTrue(Utility.isHourInTimePeriod(5, 5));
        localHour(3);
        assertTrue(Utility.isHourInTimePeriod(22, 6));
        // The end hour is excluded: at 03:30 the window 22 to 3 is already over.
        assertFalse(Utility.isHourInTimePeriod(22, 3));
        localHour(12);
        assertFalse(Utility.isHourInTimePeriod(22, 6));
        assertTrue(Utility.isHourInTimePeriod(10, 18));
    }

    @Test
    public void levelInfosFromPrefs() {
        PrefsHelper.putString2(app, "none_3star_passed_level_list", "{\"3\":2,\"x\":9,\"5\":1}");
        // The non-numeric key "x" is skipped; level 3's entry comes back as {level, value}, and
        // recording a level removes it from the list.
        assertArrayEquals(new int[]{3, 2}, Utility.getRecommendGameplayLevel(app));
        Utility.recordRecommendGameplayLevel(app, 3);
        assertArrayEquals(new int[]{5, 1}, Utility.getRecommendGameplayLevel(app));
        Utility.recordRecommendGameplayLevel(app, 5);
        assertNull(Utility.getRecommendGameplayLevel(app));
        PrefsHelper.putString2(app, "recommend_none_3star_passed_level_list", "oops");
        // An unparsable recorded list is replaced, leaving only the new level.
        Utility.recordRecommendGameplayLevel(app, 7);
        assertEquals("[7]", PrefsHelper.getString2(app, "recommend_none_3star_passed_level_list"));

        String key = "video_comment_notify_content";
        PrefsHelper.putString2(app, key, "{\"replyCnt\":2,\"lastReplyLevel\":7,\"likeCnt\":5,\"lastLikeLevel\":9}");
        // Result is {likeCnt, replyCnt, level}; the level is 9 when the like level is 9 and falls
        // to the reply level 7 when the like level is 0 or absent. Empty text gives all zeros.
        assertArrayEquals(new int[]{5, 2, 9}, Utility.getVideoCommentNotofyInfos(app));
        PrefsHelper.putString2(app, key, "{\"replyCnt\":2,\"lastReplyLevel\":7,\"likeCnt\":5,\"lastLikeLevel\":0}");
        assertArrayEquals(new int[]{5, 2, 7}, Utility.getVideoCommentNotofyInfos(app));
        PrefsHelper.putString2(app, key, "{\"replyCnt\":2,\"lastReplyLevel\":7}");
        assertArrayEquals(new int[]{0, 2, 7}, Utility.getVideoCommentNotofyInfos(app));
        PrefsHelper.putString2(app, key, "");
        assertArrayEquals(new int[]{0, 0, 0}, Utility.getVideoCommentNotofyInfos(app));

        // Failures count only while max_level is above max_passed_level; once level 10 is passed
        // the result is 0.
        PrefsHelper.putInt2(app, "level_failure_times", 4);
        PrefsHelper.putInt2(app, "max_level", 10);
        PrefsHelper.putInt2(app, "max_passed_level", 9);
        assertEquals(4, Utility.getCurLevelFailureTimes(app));
        PrefsHelper.putInt2(app, "max_passed_level", 10);
        assertEquals(0, Utility.getCurLevelFailureTimes(app));
    }

    @Test
    public void intentsForMailStoreAndLinks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Utility.sendEmail(activity, new String[]{"help@x.example"}, "Hi");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app.getString(R.string.about_contact_us_text), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("help@x.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // With no recipients no chooser is started.
        Utility.sendEmail(activity, new String[0], "Hi");
        assertNull(shadowOf(activity).getNextStartedActivity());

        Utility.openURI(app, "https://example.com/x");
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/x"), view.getData());
        // NEW_TASK is set, which an application context needs in order to start an activity.
        assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Utility.downloadApkFromGp(app, "com.x.y");
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.vending", store.getComponent().getPackageName());
        assertEquals(Uri.parse("market://details?id=com.x.y"), store.getData());
    }

    @Test
    public void playVideoChecksLocalFiles() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = Environment.getExternalStorageDirectory();
        dir.mkdirs();
        Utility.playVideo(activity, new File(dir, "missing.mp4").getPath());
        assertEquals(app.getString(R.string.no_video), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        File video = new File(dir, "clip.mp4");
        video.createNewFile();
        // An existing local file is shared through the FileProvider as a content URI with read
        // permission granted.
        Utility.playVideo(activity, video.getPath());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("content://com.belbera.sim.game.cash.fileprovider/external/clip.mp4"), intent.getData());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertEquals("video/mp4", intent.getType());
        // A remote URL is not checked on disk and is passed through unchanged.
        Utility.playVideo(activity, "http://127.0.0.1/v.mp4");
        assertEquals(Uri.parse("http://127.0.0.1/v.mp4"), shadowOf(activity).getNextStartedActivity().getData());
    }

    private int stateFor(NetworkInfo info) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        return Utility.getNetworkState(app);
    }

    private static NetworkInfo net(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    @Test
    public void networkState() {
        assertEquals(Utility.TYPE_NETWORK_WIFI, stateFor(net(ConnectivityManager.TYPE_WIFI)));
        assertEquals(Utility.TYPE_NETWORK_MOBILE, stateFor(net(ConnectivityManager.TYPE_MOBILE)));
        assertEquals(Utility.TYPE_NETWORK_OTHERS, stateFor(net(ConnectivityManager.TYPE_ETHERNET)));
        // No active network gives NONE, and that null network is still active for the connected
        // check below.
        assertEquals(Utility.TYPE_NETWORK_NONE, stateFor(null));
        assertFalse(Utility.isNetworkConnected(app));
    }

    @Test
    public void foldersOnlyWhenStorageMounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File video = new File(Utility.getVideoFilePathDir(app));
        assertEquals(app.getExternalFilesDir("video"), video);
        assertEquals(Uri.fromFile(new File(video, "a.mp4")), Utility.getVideoSharePath(app, "a.mp4"));
        File shots = new File(Utility.getImageFilePathDir(app));
        assertEquals(app.getExternalFilesDir("screenshot"), shots);
        assertEquals(Uri.fromFile(new File(shots, "a.png")), Utility.getImgSharePath(app, "a.png"));
        assertEquals(app.getExternalFilesDir("levelScreenshot").getPath(), Utility.getLevelScsImgFilePathDir(app));
        assertEquals(app.getExternalFilesDir("imageCache").getPath(), Utility.getImageCachePathDir(app));
        // Once storage is not mounted, directory lookups give "" and share lookups give null.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals("", Utility.getVideoFilePathDir(app));
        assertNull(Utility.getImgSharePath(app, "a.png"));
    }
}
