/*
 * Runs the app's periodic sync: a throttled online-log upload followed by an online report, a
 * referrer report and a reach analytics send. runSync is the entry point shared by this
 * IntentService and SyncServiceJbS.
 */
package com.belbera.sim.game.cash.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.belbera.sim.game.cash.analytics.AnalyticsHelper;

import onlinelog.OnlineLogUploader;

import tracking.InstallTracker;

public class SyncService extends IntentService {
    public SyncService() {
        super("SyncService");
    }

    public static void syncOnlineLogIfDue(final Context context){
        SharedPreferences preferences = context.getSharedPreferences("cash", Context.MODE_PRIVATE);
        long onlineLogLastTime = preferences.getLong("ONLINE_LOG_LAST_TIME", 0);
        // 10 * 60 * 1000 is 600,000 ms, so uploads start at most once per ten minutes.
        if(System.currentTimeMillis() - onlineLogLastTime > 10 * 60 * 1000){
            // The time is saved before the upload starts, so a failed upload still waits out the
            // ten minutes.
            preferences.edit().putLong("ONLINE_LOG_LAST_TIME", System.currentTimeMillis()).apply();

            OnlineLogUploader.upload(context, new OnlineLogUploader.Callback() {
                @Override
                public void onComplete() {
                // The online report runs only after the upload's callback fires.
                InstallTracker.reportOnline(context);
                }
        });}

        // Runs on every call, whether or not the upload was due.
        InstallTracker.reportReferrer(context, null);
    }

    public  static void runSync(Context context){
        syncOnlineLogIfDue(context);
        AnalyticsHelper.getInstance(context.getApplicationContext()).sendReachAnalytics();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService calls this on its worker thread, so the sync work runs off the main
        // thread.
        runSync(this);
    }
}
