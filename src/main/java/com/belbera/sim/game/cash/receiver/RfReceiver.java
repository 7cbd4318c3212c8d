/*
 * Handles the Play Store install-referrer broadcast once per process. A non-empty referrer is
 * reported to InstallTracker from a thread that first waits three seconds, and it is also stored
 * in the default shared preferences. Separately, MgBSS.reportInstall runs on a thread pool.
 */
package com.belbera.sim.game.cash.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.yz.base.ptoes.MgBSS;

import java.util.concurrent.Executors;

import tracking.InstallTracker;

public class RfReceiver extends BroadcastReceiver {

    /**
     * Static, so it lasts only as long as the process; a restarted process handles a new broadcast
     * again.
     */
    public static boolean installReferrerHandled = false;

    private Handler handler = new Handler();

    public RfReceiver()
    {
    }

    private void reportInstallAsync(final Context context){
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                MgBSS.reportInstall(context);
            }
        });
    }

    @Override
    public void onReceive(final Context context, Intent intent)
    {
        String action = intent.getAction();
        if (!"com.android.vending.INSTALL_REFERRER".equals(action)) {
            return;
        }
        if (installReferrerHandled) {
            return;
        }
        // Set before the referrer check, so a broadcast with an empty referrer still counts as
        // handled.
        installReferrerHandled = true;

        final String referrer = intent.getStringExtra("referrer");
        if (TextUtils.isEmpty(referrer)) {
            return;
        }

        Thread thread = new Thread(){
            @Override
            public void run() {
                try {
                    // The three-second wait happens off the main thread; if interrupted, the
                    // report goes ahead at once.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                InstallTracker.reportReferrer(context, referrer);
            }
        };
        thread.start();

        // apply writes asynchronously, so the backup may land after this method returns.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("INSTALL_REFERRER_BACKUP", referrer).apply();

        // Each call makes a new cached thread pool for the one task.
        reportInstallAsync(context);
    }
}
