/*
 * Stand-in for Firebase JobDispatcher's FirebaseJobDispatcher (the library is not served).
 * mustSchedule(job) runs the job for real: on the main thread it creates the job's JobService on
 * the driver's context and calls its onStartJob with the job's extras, as the dispatcher would
 * start it.
 */
package com.firebase.jobdispatcher;

import android.os.Handler;
import android.os.Looper;

public class FirebaseJobDispatcher {
    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /** Schedules the job to start now. */
    public void mustSchedule(final Job job) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JobService service;
                try {
                    service = job.getService().newInstance();
                } catch (Exception e) {
                    throw new IllegalStateException("cannot start " + job.getService(), e);
                }
                service.attach(driver.getContext());
                service.onCreate();
                service.onStartJob(new JobParameters(job.getExtras()));
            }
        });
    }
}
