/*
 * Stand-in for Firebase JobDispatcher's JobService (the library is not served).
 * FirebaseJobDispatcher creates it on its context and calls onStartJob with the job's parameters.
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {
    /** Starts the job; true while work goes on after returning. */
    public abstract boolean onStartJob(JobParameters job);

    /** Stops the job; true to have it run again. */
    public abstract boolean onStopJob(JobParameters job);

    void attach(Context base) {
        attachBaseContext(base);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
