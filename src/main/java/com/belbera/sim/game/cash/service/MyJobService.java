/*
 * Runs the jobs scheduled by MyFirebaseMessagingService and reads the "notify" and "message" JSON
 * from their extras with Gson. For a signed-in user, a message's content is either shown at once
 * as a video like and reply notification or saved under "video_comment_notify_content" for
 * UserNotificationManager to check later. All work is done synchronously, so the job reports
 * itself finished right away.
 */
package com.belbera.sim.game.cash.service;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.belbera.sim.game.cash.UnityPlayerActivity;
import com.belbera.sim.game.cash.util.Utility;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import app.cash.helpers.PrefsHelper;

import pushdata.MessageData;
import pushdata.NotifyData;

import notification.VideoCommentNotifier;

public class MyJobService extends JobService {

    private void applyVideoCommentStats(Context context, String stats) {
        if (TextUtils.isEmpty(stats))
            return;

        int replyCnt = 0;
        int likeCnt = 0;
        // The counts start at 0 so that a failed parse still gives defined values.
        int last_liked_level = 0;

        try {
            JSONObject obj = new JSONObject(stats);

            // getInt throws for a missing or non-numeric field, so values already read are kept
            // and the rest stay 0; for example, if "likeCnt" is missing, replyCnt is set but
            // likeCnt and last_liked_level stay 0.
            replyCnt = obj.getInt("replyCnt");
            int last_reply_level = obj.getInt("lastReplyLevel");
            likeCnt = obj.getInt("likeCnt");
            last_liked_level = obj.getInt("lastLikeLevel");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Called even when parsing failed.
        VideoCommentNotifier.show(context, likeCnt, replyCnt);
        UnityPlayerActivity.mVideoLikeRecommendLevel = last_liked_level;
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Bundle bundle = jobParameters.getExtras();
        // Handle bundles
        if (bundle != null) {
            if (bundle.containsKey("notify")) {
                String notifyJson = bundle.getString("notify");
                NotifyData notificationData = null;
                if (!TextUtils.isEmpty(notifyJson)) {
                    try {
                        notificationData = new Gson().
                                fromJson(notifyJson, NotifyData.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (bundle.containsKey("message")) {
                String messageJson = bundle.getString("message");
                MessageData messageData = null;

                if (!TextUtils.isEmpty(messageJson)) {
                    try {
                        messageData = new Gson().
                                fromJson(messageJson, MessageData.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Needs a user id above 0 and a message that parsed and has content.
                if (Utility.getUseId(this) > 0 && messageData !=null && messageData.getContent() != null) {

                    if (Utility.isHourInTimePeriod(10, 18)) {
                        long last_show_time = PrefsHelper.getLong2(this, "last_show_video_comment_notify_time");
                        long current_time = System.currentTimeMillis();
                        // 12 * 3600 * 1000 is 43,200,000 ms; both conditions must hold, so more
                        // than twelve hours must have passed and the last show must have been on
                        // an earlier day.
                        if (current_time - last_show_time > 12 * 3600 * 1000 && !Utility.isSameDay(last_show_time, current_time)) {
                            applyVideoCommentStats(this, messageData.getContent());
                        }
                    } else PrefsHelper.putString2(this, "video_comment_notify_content", messageData.getContent());
                }
            }

        }
        // false tells the dispatcher that no work is still running for this job.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // false means a stopped job is not rescheduled.
        return false;
    }
}
