/*
 * Feeds RemoteMessages into MyFirebaseMessagingService, lets the main looper run the scheduled
 * work, and checks the outcome: whether a video comment notification was posted, what its title
 * says, and what remains in preferences and on UnityPlayerActivity. Local time is controlled by
 * swapping the default time zone, because whether a notification posts depends on the hour and on
 * the day of the last one. The last test starts GameServer and plants a token in Firebase's
 * preference store. It then triggers a token refresh and waits for the server to record the token.
 */
package push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belbera.sim.game.cash.R;
import com.belbera.sim.game.cash.UnityPlayerActivity;
import com.belbera.sim.game.cash.service.MyFirebaseInstanceIDService;
import com.belbera.sim.game.cash.service.MyFirebaseMessagingService;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.TimeZone;

import app.cash.helpers.PrefsHelper;
import server.GameDataTest;
import server.GameServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Push messages run MyJobService through the job dispatcher; token refreshes reach the server. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    /**
     * Stats used by most tests: 3 likes, 2 replies and a like level of 9.
     */
    private static final String STATS = "{\"replyCnt\":2,\"lastReplyLevel\":4,\"likeCnt\":3,\"lastLikeLevel\":9}";
    /**
     * Captured when the test instance is built, before any test changes it, and restored in
     * tearDown.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The static outlives each test, and several tests assert it stays 0.
        UnityPlayerActivity.mVideoLikeRecommendLevel = 0;
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** Sets the default time zone so that local time now is in the given hour. */
    private static void atHour(int hour) {
        // The current UTC hour from epoch milliseconds. At 15:xx UTC, asking for hour 12 gives
        // ((12 − 15) % 24 + 24) % 24 = 21, which the next line turns into −3.
        int utcHour = (int) (System.currentTimeMillis() / 3600000L % 24);
        int offset = ((hour - utcHour) % 24 + 24) % 24;
        // Offsets above 12 are used as negative ones. %+03d prints the sign and two digits, giving
        // "GMT-03:00" for the example.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 12 ? offset - 24 : offset)));
    }

    private void receive(String key, String value) {
        RemoteMessage message = new RemoteMessage.Builder("1234567890@gcm.googleapis.com").addData(key, value).build();
        Robolectric.buildService(MyFirebaseMessagingService.class).get().onMessageReceived(message);
        // Fails here, rather than at a missing notification, when the message leaves no work
        // queued on the main looper.
        assertFalse("a job is scheduled", shadowOf(Looper.getMainLooper()).isIdle());
        ShadowLooper.idleMainLooper();
    }

    private void receiveStats(String stats) throws Exception {
        // The stats travel as a JSON string under "content", nested inside the "message" data
        // value.
        receive("message", new JSONObject().put("content", stats).toString());
    }

    /** The posted video comment notification's title, or null when none was posted. */
    private String postedTitle() {
        List<Notification> posted = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
        if (posted.isEmpty()) {
            return null;
        }
        // Only the first posted notification's title is read.
        TextView title = posted.get(0).contentView.apply(context, new FrameLayout(context)).findViewById(R.id.title);
        return title.getText().toString();
    }

    @Test
    public void statsMessageInsideTheHoursPostsTheNotification() throws Exception {
        PrefsHelper.putInt2(context, "user_id", 7);
        atHour(12);
        receiveStats(STATS);
        // The like count comes first in the title, then the reply count.
        assertEquals(context.getString(R.string.nt_video_comment_title, 3, 2), postedTitle());
        assertEquals(9, UnityPlayerActivity.mVideoLikeRecommendLevel);
    }

    @Test
    public void outsideTheHoursTheContentIsKeptAndWithoutUserNothingHappens() throws Exception {
        PrefsHelper.putInt2(context, "user_id", 7);
        // 21:00 lies outside the posting hours. Nothing is posted, but the stats are stored for
        // later.
        atHour(21);
        receiveStats(STATS);
        assertNull(postedTitle());
        assertEquals(STATS, PrefsHelper.getString2(context, "video_comment_notify_content"));

        PrefsHelper.putString2(context, "video_comment_notify_content", "");
        // With user_id 0, neither hour stores or posts anything.
        PrefsHelper.putInt2(context, "user_id", 0);
        receiveStats(STATS);
        atHour(12);
        receiveStats(STATS);
        assertNull(postedTitle());
        assertEquals("", PrefsHelper.getString2(context, "video_comment_notify_content"));
        assertEquals(0, UnityPlayerActivity.mVideoLikeRecommendLevel);
    }

    @Test
    public void lastNotificationMustBeOver12HoursAgoAndOnAnotherDay() throws Exception {
        PrefsHelper.putInt2(context, "user_id", 7);
        atHour(16); // 12 hours and a minute ago is early the same day
        // 12 hours and 1 minute before 16:00 is 03:59 the same day. That is over 12 hours but on
        // the same day, so nothing is posted.
        PrefsHelper.putLong2(context, "last_show_video_comment_notify_time", System.currentTimeMillis() - 12 * 3600000L - 60000L);
        receiveStats(STATS);
        atHour(10); // 11 hours ago is the evening before
        // 11 hours before 10:00 is 23:00 the previous day. That is another day but under 12 hours,
        // so nothing is posted.
        PrefsHelper.putLong2(context, "last_show_video_comment_notify_time", System.currentTimeMillis() - 11 * 3600000L);
        receiveStats(STATS);
        assertNull(postedTitle());
        // 25 hours ago meets both conditions, so the notification posts.
        PrefsHelper.putLong2(context, "last_show_video_comment_notify_time", System.currentTimeMillis() - 25 * 3600000L);
        receiveStats(STATS);
        assertNotNull(postedTitle());
    }

    @Test
    public void badStatsKeepTheCountsReadAndOtherKeysStillScheduleTheJob() throws Exception {
        PrefsHelper.putInt2(context, "user_id", 7);
        atHour(12);
        receive("other", "x"); // an empty bundle: the job runs and does nothing
        assertNull(postedTitle());
        // A non-numeric likeCnt gives a title with 0 likes and 2 replies, and the like level stays
        // 0.
        receiveStats("{\"replyCnt\":2,\"lastReplyLevel\":4,\"likeCnt\":\"many\",\"lastLikeLevel\":9}");
        assertEquals(context.getString(R.string.nt_video_comment_title, 0, 2), postedTitle());
        assertEquals(0, UnityPlayerActivity.mVideoLikeRecommendLevel);
    }

    @Test
    public void refreshedTokenIsKeptAndSentToTheServer() throws Exception {
        GameServer server = GameServer.start();
        try {
            // Firebase restarted on this app (its statics outlive earlier tests), then its token store
            FirebaseApp.clearInstancesForTest();
            FirebaseInstanceId.clearInstancesForTest();
            FirebaseApp.initializeApp(context);
            FirebaseInstanceId.getInstance();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String token = new JSONObject().put("token", "tok-1").put("appVersion", String.valueOf(info.versionCode))
                    .put("timestamp", System.currentTimeMillis()).toString();
            // The token is stored as JSON with the app's version code and a timestamp, under the
            // key the refresh reads from.
            context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                    .putString("|T|1234567890|*", token).commit();
            Robolectric.buildService(MyFirebaseInstanceIDService.class).get().onTokenRefresh();
            // The upload finishes off the test thread, so the test polls until the server has
            // recorded it.
            GameDataTest.await(() -> !server.pushTokens.isEmpty());
            assertEquals("tok-1", server.pushTokens.get(0));
            assertEquals("tok-1", PrefsHelper.getString2(context, "push_token"));
        } finally {
            // The server is shut down in finally so a failed assertion cannot leave it running.
            server.shutdown();
        }
    }
}
