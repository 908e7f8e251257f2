package com.tormerio.device.permanent;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import com.selrotor.booster.PermanentLogger;
import com.selrotor.booster.PermanentStarter;

/**
 * Runs the keep-alive task that PermanentStarter scheduled (the type is in the job's extras) and
 * schedules its next run when the task asks for one.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class GuardJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        int taskType = params.getExtras().getInt("JOB_TASK_TYPE", -1);
        PermanentLogger.debug("GuardJobService", "task " + taskType);
        if (PermanentStarter.dispatchTask(this, taskType)) {
            PermanentStarter.startTask(this, taskType);
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
