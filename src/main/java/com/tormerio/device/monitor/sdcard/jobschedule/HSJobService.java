/*
 * A JobScheduler job service whose only work, each time the system runs its job, is to start SD
 * card monitoring through the SdCardMonitor singleton and then report the job finished at once;
 * the other lifecycle callbacks only log.
 */
package com.tormerio.device.monitor.sdcard.jobschedule;

import android.annotation.TargetApi;
import android.app.Service;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

import com.selrotor.booster.SdCardMonitor;
import com.selrotor.booster.Logger3;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class HSJobService extends JobService {

    @Override
    public void onCreate() {
        super.onCreate();
        Logger3.log("libDevice", "onCreate Job");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger3.log("libDevice", "onStartCommand Job");
        // START_NOT_STICKY means the system does not recreate this service after its process is
        // killed just to redeliver a start command.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger3.log("libDevice", "destroyed");
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Logger3.log("libDevice", "onStartJob Job:" + jobParameters);

        SdCardMonitor.getInstance().startMonitoring();
        jobFinished(jobParameters, false);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Logger3.log("libDevice", "onStopJob Job");
        return false;
    }
}
