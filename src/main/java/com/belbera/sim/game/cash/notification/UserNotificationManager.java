/*
 * Decides whether each kind of local notification may be shown, from stored preference values, the
 * current time, the player's level progress and whether the Unity activity is running. Most checks
 * share the same gates: a screen-on trigger from NotificationTrigger, the 30-minute gap from
 * isIntervalSatifsfy, and mIsRunning being false. Other stored values tune the rules, such as a
 * daily notify counter and per-type show probabilities that reduceProbability shrinks and
 * restoreProbability resets. Init must run first so that the trigger singleton is started.
 */
package com.belbera.sim.game.cash.notification;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belbera.sim.game.cash.MyApplication;
import com.belbera.sim.game.cash.UnityPlayerActivity;
import com.belbera.sim.game.cash.util.Utility;

import java.util.Random;

import notifytrigger.NotificationTrigger;
import notifytrigger.TriggerAction;

import notifytypes.DailyNotification;
import notifytypes.HintVideoNotification;
import notifytypes.VideoLikeNotification;
import notifytypes.WelcomeBackNotification;

import app.cash.helpers.PrefsHelper;

import rewardnotify.RewardNotification;

import rewards.RewardTypeSelector;

public class UserNotificationManager
{
    public static void Init() {
        MyApplication.instance.getPlayerPrefs();
        NotificationTrigger.getInstance(MyApplication.instance).start();
    }


    public static boolean shouldShowSuperBundleNotification(Context context, boolean checkScreenOn){
        return false;
    }

    public static boolean shouldShowWelcomeBackNotification(Context context) {
        if (!NotificationTrigger.getInstance(context).check(new WelcomeBackNotification(context), new TriggerAction(Intent.ACTION_SCREEN_ON)))
        {
            return false;
        }

        long last_quite = Utility.GetLastQuitTime();
        // 1 * 60 * 60 * 1000 is 3,600,000 ms, so the player must have quit more than an hour ago.
        if (System.currentTimeMillis() - last_quite < 1 * 60 * 60 * 1000)
        {
            return false;
        }
        return true;
    };
    
    public static  boolean isToNotifyLimitPerDay(Context context) {
		return false;
    }

    public static void recordNotifyCount(Context context){
        int nofity_count = PrefsHelper.getInt2(context, "notify_count", 0);
        long last_show_time = PrefsHelper.getLong2(context, "last_notify_show_time");

        long current_time = System.currentTimeMillis();

        // the count restarts on a new day and after reaching 2
        if (!Utility.isSameDay(current_time, last_show_time) || nofity_count >= 2){
            // For example, a stored count of 2 from earlier today is reset to 0 and stored as 1
            // below.
            nofity_count = 0;
        }

        nofity_count++;
        PrefsHelper.putInt2(context, "notify_count", nofity_count);
    }

    public static boolean shouldShowHintVideoNotification(Context context, boolean checkScreenOn){
        if(checkScreenOn && !NotificationTrigger.getInstance(context).check(new HintVideoNotification(context), new TriggerAction(Intent.ACTION_SCREEN_ON))) {
            return false;
        }

        if(!isIntervalSatifsfy(context)){
            return false;
        }

        int max_level = Utility.getMaxPassedLevel(context);
        int last_hint_notify_level = PrefsHelper.getInt2(context, "last_hint_notify_level", 0);

        // For example, with 7 levels passed and a last hint level of 8, the hint for level 8 was
        // already shown and is not repeated.
        if(max_level + 1 == last_hint_notify_level){
            //上次显示的level，这次禁止显示
            return false;
        }

        long play_time = PrefsHelper.getLong2(context, "last_play_time");

        if(UnityPlayerActivity.mIsRunning){
            return false;
        }
        // 7,200,000 ms, which is two hours since the last play.
        long guiding_time = 2 * 3600 * 1000;
        if(System.currentTimeMillis() - play_time > guiding_time){
            //如果最后登陆超过2个小时，且这一关失败次数大于0次
            int failure_times = Utility.getCurLevelFailureTimes(context);
            if(failure_times >= 1){
                return true;
            }
        }
        return false;
    }


    public static boolean isNotificationOn(Context context) {
        return PrefsHelper.getBoolean2(context, "is_notification_on", true);
    }

    public static boolean isIntervalSatifsfy(Context context){
        long last_show_time = PrefsHelper.getLong2(context, "last_notify_show_time");
        long current_time = System.currentTimeMillis();
        // 30 * 60 * 1000 is 1,800,000 ms; the long suffix keeps the arithmetic in long.
        if(current_time - last_show_time > 30 * 60 * 1000l){
            return true;
        }else {
            return false;
        }
    }
    public static boolean shouldShowStickManNotify(Context context, boolean checkScreenOn){

        if(checkScreenOn && !NotificationTrigger.getInstance(context).check(new DailyNotification(context), new TriggerAction(Intent.ACTION_SCREEN_ON))) {
            return false;
        }

        if(UnityPlayerActivity.mIsRunning){
            return false;
        }
        if(!isIntervalSatifsfy(context)){
            return false;
        }
        int max_level = Utility.getMaxPassedLevel(context);
        // Only players who have passed at most 50 levels and have not played today get this
        // notification.
        if(max_level >= 51){
            return  false;
        }
        long last_play_time = PrefsHelper.getLong2(context, "last_play_time");
        long current_time = System.currentTimeMillis();
        if (Utility.isSameDay(last_play_time, current_time)){
            return false;
        }
        return true;

    }
    public static boolean shouldShowVideoLikeNotification(Context context, int replyCnt, int likeCnt, boolean checkScreenOn){
        if (checkScreenOn && !NotificationTrigger.getInstance(context).check(new VideoLikeNotification(context), new TriggerAction(Intent.ACTION_SCREEN_ON))) {
            return false;
        }
        // Nothing to report when there are neither replies nor likes.
        if (replyCnt == 0 && likeCnt == 0)
            return false;

        long last_video_like_time = PrefsHelper.getLong2(context, "last_show_video_comment_notify_time");
        String content = PrefsHelper.getString2(context, "video_comment_notify_content");
        if ( UnityPlayerActivity.mIsRunning ) {
            return false;
        }
        long current_time = System.currentTimeMillis();
        if (Utility.isSameDay(last_video_like_time, current_time)){
            return false;
        }
        // The content is stored by MyJobService when a message arrives outside its display hours,
        // so this needs such a message first.
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        return true;
    }

    public static boolean shouldShowChallengeNotification(Context context, boolean checkScreenOn){
        if(UnityPlayerActivity.mIsRunning){
            return false;
        }
        if(!isIntervalSatifsfy(context)){
            return false;
        }
        // Challenge notifications need more than 60 passed levels.
        if(Utility.getMaxPassedLevel(context) <= 60) return false;

        if(checkScreenOn && !NotificationTrigger.getInstance(context).check(new DailyNotification(context), new TriggerAction(Intent.ACTION_SCREEN_ON))) {
            return false;
        }
        float notifProbability = PrefsHelper.getFloat2(context, "notif_challenge_probability", 1);
        // nextFloat is in [0, 1), so the default 1 always passes, while a stored 0.3 passes about
        // 30% of the time.
        if (notifProbability < new Random().nextFloat()) {
            return false;
        }

        boolean isFinishChallengeLevel = PrefsHelper.getBoolean2(context, "is_pass_all_challenge_level", false);
        if(isFinishChallengeLevel) return false;

        boolean isDuringChallenge =  PrefsHelper.getBoolean2(context, "is_open_challenge", false);
        if(isDuringChallenge) {
            long lasPlayChallengeTime = PrefsHelper.getLong2(context, "last_play_challenge_time");
            // 2 * 24 * 3600 * 1000 is 172,800,000 ms, two days, and still fits in int.
            if(System.currentTimeMillis() - lasPlayChallengeTime > 2 * 24 * 3600 * 1000){
                return  true;
            }
        } else {
            boolean isShowChallengeNotify = PrefsHelper.getBoolean2(context, "is_show_challenge_notify", false);
            if(isShowChallengeNotify || !Utility.isSameDay(PrefsHelper.getLong2(context, "last_play_time"), System.currentTimeMillis()))
                return true;
        }
        return false;
    }

    public static void reduceProbability(Context context, String type) {
        // The value is read from the reward key but written under type. For example, 1.0 becomes
        // 0.7, and 0.12 becomes 0.084, which is raised to the 0.1 floor.
        float notif_reward_probability = PrefsHelper.getFloat2(context, "notif_reward_probability", 1f);
        notif_reward_probability = notif_reward_probability * 0.7f;
        if(notif_reward_probability < 0.1f){
            notif_reward_probability = 0.1f;
        }

        PrefsHelper.putFloat2(context, type, notif_reward_probability);
    }

    public static void restoreProbability(Context context, String type) {
        PrefsHelper.putFloat2(context, type,1f);
    }

    /**
     * Returns -1 when no reward notification should appear; otherwise it asks RewardTypeSelector
     * for the type after the stored last one.
     */
    public static int getRewardType(final Context context, boolean checkScreenOn) {
        if(checkScreenOn) {
            if (!NotificationTrigger.getInstance(context).check(new RewardNotification(context), new TriggerAction(Intent.ACTION_SCREEN_ON))) {
                return -1;
            }
        }

        if(!isIntervalSatifsfy(context)){
            return -1;
        }

        //保证当前没有游戏正在运行(isTopActivity)
        long lastPlayTime = PrefsHelper.getLong2(context, "last_play_time");
        // lastPlayTime > 0 requires at least one recorded play, and the player must not have
        // played yet today.
        if(!UnityPlayerActivity.mIsRunning && lastPlayTime > 0 && !Utility.isSameDay(lastPlayTime, System.currentTimeMillis())){
            int lastRewardType = PrefsHelper.getInt2(context, "last_reward_type", 0);
            return RewardTypeSelector.getInstance(context).nextRewardType(lastRewardType);
        }
        return -1;
    }
}
