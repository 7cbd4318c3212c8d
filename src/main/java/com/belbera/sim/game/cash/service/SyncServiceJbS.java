/*
 * Schedules and runs the sync through the platform JobScheduler. scheduleSync asks for one run
 * between one second and one minute from now, and the job calls SyncService.runSync.
 */
package com.belbera.sim.game.cash.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

public class SyncServiceJbS extends JobService {
    public static void scheduleSync(Context context) {
        ComponentName serviceComponent = new ComponentName(context, SyncServiceJbS.class);
        // Scheduling again with the same job id 8888 replaces a pending job, so repeated calls
        // leave one job.
        JobInfo.Builder builder = new JobInfo.Builder(8888, serviceComponent);
        builder.setMinimumLatency(1000); // wait at least
        builder.setOverrideDeadline(60 * 1000); // maximum delay
        JobScheduler jobScheduler = (JobScheduler)context.getSystemService(JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(builder.build());
    }

    public SyncServiceJbS() {
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // JobService callbacks run on the main thread, so runSync runs there too.
        SyncService.runSync(this);
        // false tells the scheduler the job is done; work started asynchronously inside runSync
        // carries on outside the job.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }


}
