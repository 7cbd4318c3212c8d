/*
 * Drives the running app end to end under Robolectric. Each test seeds preferences through the
 * base class, fires a screen-on broadcast and lets the main looper run, then checks the single
 * posted notification: its channel, its rendered title, and the preferences and
 * UnityPlayerActivity statics that showing it changed. Two tests also send the notification's
 * content intent, and one creates UnityPlayerActivity with the resulting intent, to check the
 * notify code it carries and what opening does. The re-update test skips the screen path and posts
 * straight to the default EventBus, checking the message recorded on UnityPlayer.
 */
package notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.belbera.sim.game.cash.R;
import com.belbera.sim.game.cash.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.cash.helpers.PrefsHelper;
import de.greenrobot.event.EventBus;
import events.ReUpdateEvent;

/** Each notification from a screen-on, through MyApplication's handlers, to the notification manager. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest extends NotifyTestBase {

    /**
     * Seeds a player who has passed level 5 of 100, has failed once and last played three hours
     * ago. NotificationRulesTest shows these meet every hint condition, so a hint for level 6 is
     * expected.
     */
    private void hintSetUp() {
        putInt("max_passed_level", 5);
        putInt("max_level", 100);
        putInt("level_failure_times", 1);
        putLong("last_play_time", System.currentTimeMillis() - 3 * HOUR);
    }

    @Test
    public void hintVideo() {
        hintSetUp();
        long before = System.currentTimeMillis();
        screenOn();

        Notification notification = only();
        // Pins the id the hint is posted under, 10001, by checking the manager holds this very
        // object there.
        assertSame(notification, shadowOf(manager).getNotification(10001));
        assertEquals("hint", notification.getChannelId());
        // The title is formatted with the next level: max_passed_level 5 plus 1 gives 6, which is
        // also what gets stored as last_hint_notify_level.
        assertEquals(app.getString(R.string.nt_hint_video_title, 6), title(notification));
        assertEquals(6, PrefsHelper.getInt2(app, "last_hint_notify_level", 0));
        long shown = PrefsHelper.getLong2(app, "last_notify_show_time");
        // The exact show instant is unknown, so it is bracketed by the clock read before the
        // broadcast and the clock now.
        assertTrue(shown >= before && shown <= System.currentTimeMillis());
        assertEquals(1, PrefsHelper.getInt2(app, "notify_count", 0));

        // A second screen-on right after: within the 30-minute interval, nothing new.
        screenOn();
        // The earlier notification is still in posted(). A size of 1, plus an unchanged show time
        // and count, proves the second broadcast posted nothing.
        assertEquals(1, posted().size());
        assertEquals(shown, PrefsHelper.getLong2(app, "last_notify_show_time"));
        assertEquals(1, PrefsHelper.getInt2(app, "notify_count", 0));
    }

    @Test
    public void welcomeBack() {
        // Two hours is past the one-hour mark that welcomeBackAfterAnHour requires. The fan count
        // is stored as text and must appear in the title exactly as stored.
        putLong("last_play_time", System.currentTimeMillis() - 2 * HOUR);
        PrefsHelper.putString2(app, "next_welcome_back_max_fans", "12,345");
        screenOn();

        Notification notification = only();
        assertEquals("welcomback", notification.getChannelId());
        assertEquals(app.getString(R.string.nt_welcome_back, "12,345"), title(notification));
    }

    @Test
    public void dailyRewardRotatesAndOpeningRestoresProbability() {
        // Just after local midnight, last played half an hour ago: yesterday, but within the hour.
        setLocalTimeOfDay(15 * MINUTE);
        putLong("last_play_time", System.currentTimeMillis() - 30 * MINUTE);
        screenOn();

        Notification notification = only();
        assertEquals("reward", notification.getChannelId());
        assertEquals(app.getString(R.string.nt_reward_coin_title), title(notification));
        // The chosen reward type is published on the activity's static. It is 1 here because no
        // last_reward_type has been stored yet.
        assertEquals(1, UnityPlayerActivity.mRewardType);
        // Showing a reward notification multiplies the probability by 0.7, so the default of 1
        // becomes 0.7.
        assertEquals(0.7f, PrefsHelper.getFloat2(app, "notif_reward_probability", 1f), 1e-6);

        // Opening the game from it (code 1010) restores the probability.
        Intent opened = open(notification);
        assertEquals(1010, opened.getIntExtra(UnityPlayerActivity.EXTRA_NOTIFY_CODE, 0));
        // Creating the activity with the tapped intent is what reads code 1010 and sets the
        // probability back to 1.
        Robolectric.buildActivity(UnityPlayerActivity.class, opened).create();
        assertEquals(1f, PrefsHelper.getFloat2(app, "notif_reward_probability", 0f), 1e-6);

        // The next show, after the interval, is the next type.
        putLong("last_notify_show_time", 0);
        screenOn();
        notification = only();
        assertEquals(app.getString(R.string.nt_reward_scratcher_title), title(notification));
        assertEquals(2, UnityPlayerActivity.mRewardType);
        // The type just shown is stored, so the rotation will pick 3 next time.
        assertEquals(2, PrefsHelper.getInt2(app, "last_reward_type", 0));
    }

    @Test
    public void videoCommentsAndLikes() {
        // Stats in the form a push delivers them: 2 replies up to level 4, 3 likes up to level 7.
        PrefsHelper.putString2(app, "video_comment_notify_content",
                "{\"replyCnt\":2,\"lastReplyLevel\":4,\"likeCnt\":3,\"lastLikeLevel\":7}");
        screenOn();

        Notification notification = only();
        assertEquals("video_comment", notification.getChannelId());
        // The title takes the like count first, then the reply count: (3, 2).
        assertEquals(app.getString(R.string.nt_video_comment_title, 3, 2), title(notification));
        // lastLikeLevel 7 is copied onto the activity's static.
        assertEquals(7, UnityPlayerActivity.mVideoLikeRecommendLevel);
        // The stored content is emptied once shown, so the same stats cannot produce a second
        // notification.
        assertEquals("", PrefsHelper.getString2(app, "video_comment_notify_content"));
    }

    @Test
    public void stickman() {
        // Level 10 is under the 51-level limit, and play two days ago is on another day.
        putInt("max_passed_level", 10);
        putLong("last_play_time", System.currentTimeMillis() - 2 * DAY);
        // A zero reward probability makes getRewardType return -1, so the reward notification
        // cannot be chosen instead.
        PrefsHelper.putFloat2(app, "notif_reward_probability", 0f);
        screenOn();

        Notification notification = only();
        assertEquals("stickman", notification.getChannelId());
        assertEquals(app.getString(R.string.nt_stickman_title), title(notification));
    }

    @Test
    public void reUpdateTellsTheGame() {
        // Clears earlier recordings so only this event's message can match.
        UnityPlayer.messages.clear();
        EventBus.getDefault().post(new ReUpdateEvent());
        assertTrue(UnityPlayer.messages.contains("AdBridge(Clone).OnReUpdate()"));
    }

    @Test
    public void tappingOpensTheGameWithTheNotifiersCode() {
        hintSetUp();
        screenOn();

        Intent opened = open(only());
        assertEquals(UnityPlayerActivity.class.getName(), opened.getComponent().getClassName());
        // The hint notifier carries code 1002, distinct from the reward's 1010.
        assertEquals(1002, opened.getIntExtra(UnityPlayerActivity.EXTRA_NOTIFY_CODE, 0));
    }

    /**
     * Fires the notification's PendingIntent and returns the activity intent Robolectric recorded
     * as started. A cancelled intent fails the test.
     */
    private Intent open(Notification notification) {
        try {
            notification.contentIntent.send();
        } catch (android.app.PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
