/*
 * Calls UserNotificationManager's decision methods and RewardNotifyHelper directly, testing one
 * rule at a time. Between assertions the tests flip a single preference or the screen state, so
 * each boundary is located by a pair of values on either side of it. Most tests start from a state
 * that passes and then break one condition, so a failing assertion points at the rule that moved.
 * The screen-on broadcast is used once, to show that the global switch stops posting even when a
 * hint would qualify.
 */
package notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belbera.sim.game.cash.notification.UserNotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.cash.helpers.PrefsHelper;
import rewards.RewardNotifyHelper;

/** The rules the notification jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class NotificationRulesTest extends NotifyTestBase {

    private long now() {
        return System.currentTimeMillis();
    }

    @Test
    public void switchOffAndInterval() {
        putInt("max_passed_level", 5);
        putInt("max_level", 100);
        putInt("level_failure_times", 1);
        putLong("last_play_time", now() - 3 * HOUR);
        // Every hint condition is met here, so an empty list shows the switch alone stops posting.
        PrefsHelper.putBoolean2(app, "is_notification_on", false);
        screenOn();
        assertTrue(posted().isEmpty());

        // Strictly more than 30 minutes since the last notification of any kind.
        putLong("last_notify_show_time", now() - 29 * MINUTE);
        // 29 minutes fails and 31 passes, bracketing the 30-minute boundary without depending on
        // timing at exactly 30.
        assertFalse(UserNotificationManager.isIntervalSatifsfy(app));
        putLong("last_notify_show_time", now() - 31 * MINUTE);
        assertTrue(UserNotificationManager.isIntervalSatifsfy(app));
    }

    @Test
    public void hintOncePerLevelAfterTwoHoursWithAFailure() {
        putInt("max_passed_level", 5);
        putInt("max_level", 100);
        putInt("level_failure_times", 1);
        putLong("last_play_time", now() - 3 * HOUR);
        // Passing true makes the check also require the screen to be on.
        assertTrue(UserNotificationManager.shouldShowHintVideoNotification(app, true));

        // Only while the screen is on, when asked to check it.
        setScreen(false);
        // With the screen off, the check fails only when asked to consider the screen.
        assertFalse(UserNotificationManager.shouldShowHintVideoNotification(app, true));
        assertTrue(UserNotificationManager.shouldShowHintVideoNotification(app, false));
        setScreen(true);

        // A stored 6 means the hint for level 6 (passed 5 plus 1) was already shown. A stored 5
        // lets it show again.
        putInt("last_hint_notify_level", 6);
        assertFalse(UserNotificationManager.shouldShowHintVideoNotification(app, true));
        putInt("last_hint_notify_level", 5);
        assertTrue(UserNotificationManager.shouldShowHintVideoNotification(app, true));

        // One hour since play is under the two-hour minimum.
        putLong("last_play_time", now() - HOUR);
        assertFalse(UserNotificationManager.shouldShowHintVideoNotification(app, true));
        putLong("last_play_time", now() - 3 * HOUR);
        putInt("level_failure_times", 0);
        assertFalse(UserNotificationManager.shouldShowHintVideoNotification(app, true));
        putInt("level_failure_times", 1);
        putInt("max_passed_level", 100); // every level passed: no failures count
        assertFalse(UserNotificationManager.shouldShowHintVideoNotification(app, true));
    }

    @Test
    public void stickmanBelow51PassedLevelsAndNotTheSameDay() {
        // 50 passed levels allow stickman and 51 block it, so the limit lies between them.
        putInt("max_passed_level", 50);
        putLong("last_play_time", now() - 2 * DAY);
        assertTrue(UserNotificationManager.shouldShowStickManNotify(app, true));
        putInt("max_passed_level", 51);
        assertFalse(UserNotificationManager.shouldShowStickManNotify(app, true));
        putInt("max_passed_level", 50);
        // Play just now is the same day, which blocks it.
        putLong("last_play_time", now());
        assertFalse(UserNotificationManager.shouldShowStickManNotify(app, true));
    }

    @Test
    public void rewardGateAndRotation() {
        putLong("last_play_time", 0);
        assertEquals(-1, UserNotificationManager.getRewardType(app, true)); // never played
        putLong("last_play_time", now());
        assertEquals(-1, UserNotificationManager.getRewardType(app, true)); // played today
        putLong("last_play_time", now() - 2 * DAY);
        // With no stored last type, the rotation starts at 1.
        assertEquals(1, UserNotificationManager.getRewardType(app, true));
        putInt("last_reward_type", 2);
        // After 2 comes 3, and after 5 it wraps to 1, so the types cycle from 1 to 5.
        assertEquals(3, UserNotificationManager.getRewardType(app, true));
        putInt("last_reward_type", 5);
        assertEquals(1, UserNotificationManager.getRewardType(app, true));
        // A zero probability blocks every type, even with the play gate passed.
        PrefsHelper.putFloat2(app, "notif_reward_probability", 0f);
        assertEquals(-1, UserNotificationManager.getRewardType(app, true));

        // Each show lowers the probability by 0.7, down to 0.1.
        PrefsHelper.putFloat2(app, "notif_reward_probability", 1f);
        RewardNotifyHelper.onNotifyShown(app);
        // 1 × 0.7 = 0.7, then 0.7 × 0.7 = 0.49.
        assertEquals(0.7f, PrefsHelper.getFloat2(app, "notif_reward_probability", 0), 1e-6);
        RewardNotifyHelper.onNotifyShown(app);
        assertEquals(0.49f, PrefsHelper.getFloat2(app, "notif_reward_probability", 0), 1e-6);
        PrefsHelper.putFloat2(app, "notif_reward_probability", 0.12f);
        RewardNotifyHelper.onNotifyShown(app);
        // 0.12 × 0.7 = 0.084 falls below the floor, so the stored value is 0.1.
        assertEquals(0.1f, PrefsHelper.getFloat2(app, "notif_reward_probability", 0), 1e-6);

        // Types 0 and 6 lie outside the rotation and map to empty labels.
        String[] labels = {"", "coin", "scratcher", "ball", "spin", "chest", ""};
        for (int type = 0; type <= 6; type++) {
            assertEquals(labels[type], RewardNotifyHelper.getRewardLabel(type));
        }
    }

    @Test
    public void videoLikeOnceADayAndOnlyWithStoredContent() {
        // With nothing stored, the check fails even with nonzero counts.
        assertFalse(UserNotificationManager.shouldShowVideoLikeNotification(app, 3, 2, true)); // no content
        PrefsHelper.putString2(app, "video_comment_notify_content", "{}");
        assertTrue(UserNotificationManager.shouldShowVideoLikeNotification(app, 3, 2, true));
        // Content is present, yet zero likes and zero replies still block the notification.
        assertFalse(UserNotificationManager.shouldShowVideoLikeNotification(app, 0, 0, true));
        // A show just now blocks another one, and a show a day ago allows it.
        putLong("last_show_video_comment_notify_time", now());
        assertFalse(UserNotificationManager.shouldShowVideoLikeNotification(app, 3, 2, true));
        putLong("last_show_video_comment_notify_time", now() - DAY);
        assertTrue(UserNotificationManager.shouldShowVideoLikeNotification(app, 3, 2, true));
    }

    @Test
    public void welcomeBackAfterAnHour() {
        // 59 and 61 minutes bracket the one-hour boundary.
        putLong("last_play_time", now() - 59 * MINUTE);
        assertFalse(UserNotificationManager.shouldShowWelcomeBackNotification(app));
        putLong("last_play_time", now() - 61 * MINUTE);
        assertTrue(UserNotificationManager.shouldShowWelcomeBackNotification(app));
        // This check takes no screen flag, yet still refuses when the screen is off.
        setScreen(false);
        assertFalse(UserNotificationManager.shouldShowWelcomeBackNotification(app));
    }
}
