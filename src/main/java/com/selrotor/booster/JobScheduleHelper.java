/*
 * Registers and cancels one persisted periodic job with id 1 that runs HSJobService only while the
 * device is charging and idle. Both methods do nothing below Lollipop and print any exception
 * instead of throwing it. scheduleJob cancels id 1 before scheduling, so repeated calls still
 * leave a single job.
 */
package com.selrotor.booster;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tormerio.device.monitor.sdcard.jobschedule.HSJobService;

public class JobScheduleHelper {

	public static void scheduleJob() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			try {
				JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(AppContextHolder.getInstance().getContext().getPackageName(), HSJobService.class.getName()));
				// 5 × 60 × 60 × 1000 = 18,000,000 ms, a five-hour period, the same gap scanSdCard
				// keeps between full scans.
				builder.setPeriodic(5L * 60L * 60L * 1000L);
				builder.setRequiresCharging(true);
				builder.setRequiresDeviceIdle(true);
				builder.setPersisted(true);
				JobScheduler jobScheduler = (JobScheduler) AppContextHolder.getInstance().getContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
				// Cancelling id 1 first replaces any job left by an earlier call, including one
				// persisted across a reboot.
				jobScheduler.cancel(1);
				// The scheduler's result code is only logged, together with the pending job list;
				// callers get no result.
				int scheduled = jobScheduler.schedule(builder.build());
				Logger3.d("libDevice", "HSJobService schedule:"+ scheduled +" jobScheduler："+jobScheduler.getAllPendingJobs());
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	public static void cancelJob() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			try {
				JobScheduler jobScheduler = (JobScheduler) AppContextHolder.getInstance().getContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
				// Uses the same id 1 as scheduleJob, so this removes exactly the job that method
				// created.
				jobScheduler.cancel(1);
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}
}
