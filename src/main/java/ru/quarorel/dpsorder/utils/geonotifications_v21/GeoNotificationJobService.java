/*
 * Runs the geo check from API 21 on as a periodic JobScheduler job. Each run only broadcasts an
 * explicit intent to GeoNotificationEventReceiver, which does all the work, so the job ends at
 * once.
 */
package ru.quarorel.dpsorder.utils.geonotifications_v21;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import ru.quarorel.dpsorder.utils.geonotifications.GeoNotificationEventReceiver;

/**
 * From API 21 on, the periodic check of GeoNotificationEventReceiver runs as a scheduled job.
 */
public class GeoNotificationJobService extends JobService {

    private static final int JOB_ID = 4242;
    /**
     * Fifteen minutes, 900000 ms, the smallest period JobScheduler accepts on newer releases.
     */
    private static final long INTERVAL_MS = 15 * 60 * 1000;

    /**
     * Schedules the periodic check; an already scheduled one is kept.
     */
    public static void scheduleJob(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) {
            return;
        }
        // Scheduling again with the same id would replace the pending job and restart its period,
        // so an existing job with JOB_ID ends the call.
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (job.getId() == JOB_ID) {
                return;
            }
        }
        scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, GeoNotificationJobService.class))
                .setPeriodic(INTERVAL_MS)
                .build());
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        sendBroadcast(new Intent(this, GeoNotificationEventReceiver.class));
        // False: no work stays running after the broadcast, so the job counts as finished.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False: a stopped run is not retried; the next periodic run still comes.
        return false;
    }
}
