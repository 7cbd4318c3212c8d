/*
 * Sends one login event to LoginTracker and AnalyticsHelper, the first time a subclass activity is
 * created as the root of its task.
 */
package com.belbera.sim.game.cash;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.belbera.sim.game.cash.analytics.AnalyticsHelper;

import tracking.LoginTracker;

public abstract class BaseLoginActivity extends AppCompatActivity {
    /**
     * Static, so it is shared by every subclass and is not reset when an activity is recreated.
     * Only a task-root creation sets it, so creations that are not the task root leave it false.
     */
    private static boolean isSentLogin = false;

    private void sendLoginLog() {
        if (isTaskRoot()) {
            if (!isSentLogin) {
                isSentLogin = true;
                LoginTracker.trackLogin(this);
                AnalyticsHelper.getInstance(this).sendLoginAnalytics();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendLoginLog();
    }
}
