/*
 * Stand-in for Firebase JobDispatcher's JobService (the library is not served, its methods keep the
 * obfuscated names q = onStartJob, r = onStopJob). FirebaseJobDispatcher creates it on its context
 * and calls q with the job's arguments.
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import jobargs.JobArgs;

public abstract class JobService extends Service {
    /** Starts the job; true while work goes on after returning. */
    public abstract boolean q(JobArgs job);

    /** Stops the job; true to have it run again. */
    public abstract boolean r(JobArgs job);

    void attach(Context base) {
        attachBaseContext(base);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
