/*
 * Receives Firebase Cloud Messaging messages and copies the "notify", "message" and "config"
 * entries of the data payload into a Bundle. It then hands that Bundle to MyJobService through a
 * Firebase JobDispatcher job, so the handling happens in a job and not in this callback. Any other
 * payload keys are dropped.
 */
package com.belbera.sim.game.cash.service;

import android.os.Bundle;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // If the message contains data payload
        // It is a map of custom keyvalues
        // We can read it easily
        if (remoteMessage.getData() != null) {
            // handle data payload of FCM messages

            Map<String, String> dataPayload = remoteMessage.getData();

            // Any key that is missing is simply left out, so a payload with none of the three
            // still schedules a job with an empty Bundle.
            Bundle bundle = new Bundle();
            if(dataPayload.containsKey("notify")) { //这是notification的数据
                String notifyJson = dataPayload.get("notify");
                bundle.putString("notify", notifyJson);
            }
            if(dataPayload.containsKey("message")) { //这是用户特定信息的数据
                String messageJson = dataPayload.get("message");
                bundle.putString("message", messageJson);
            }
            if(dataPayload.containsKey("config")) //这是配置信息的数据
            {
                String configJson = dataPayload.get("config");
                bundle.putString("config", configJson);
            }
            // Schedule Job
            scheduleMessageJob(bundle);
        }
    }
    private void scheduleMessageJob(Bundle bundle) {
        // The job carries the Bundle as its extras and is tagged "message-job-tag".
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        com.firebase.jobdispatcher.Job job = dispatcher.newJobBuilder()
                .setService(MyJobService.class)
                .setTag("message-job-tag")
                .setExtras(bundle)
                .build();
        // mustSchedule throws if the dispatcher cannot schedule the job, instead of returning an
        // error code.
        dispatcher.mustSchedule(job);
    }
}
