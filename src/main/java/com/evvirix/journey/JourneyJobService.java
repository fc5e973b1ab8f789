/*
 * Keeps a one-off job rescheduling itself at least five minutes apart, on any network and across
 * reboots. On each run it switches JourneyLocator to its no-journey GPS mode unless a journey is
 * active. The job is first scheduled from onCreate, which runs when JourneyService starts this
 * class as a plain service.
 */
package com.evvirix.journey;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.os.Build;

import com.evvirix.journey.location.JourneyLocator;
import com.evvirix.journey.utils.Logger;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JourneyJobService extends JobService {
	private JobScheduler jobScheduler;
	private JobInfo jobInfo;

	public JourneyJobService() {
	}

	public void scheduleJob() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
			// Reusing job id 1 makes every schedule call replace the pending job instead of adding
			// another.
			JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(getPackageName(), JourneyJobService.class.getName()));
			// 这是任务执行的最小延迟时间
			builder.setMinimumLatency(5 * 60 * 1000);

			// 在设备重启后，是否依然执行这个任务,设置为true后就会执行了,但是需要在manifest中添加权限<uses-permission
			// android:name="android.permission.RECEIVE_BOOT_COMPLETED" />
			builder.setPersisted(true);
			// 任务执行的网络条件,这里设置为任意网络
			builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
			jobInfo = builder.build();
			Logger.log("JourneyJobService", "initJob result == " + jobScheduler.schedule(jobInfo));
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		scheduleJob();
	}

	@Override
	public boolean onStartJob(JobParameters params) {
		Logger.log("JourneyJobService", "osj");
		if (!JourneyLocator.journeyActive) {
			JourneyLocator.getInstance().switchToGpsNoJourneyMode();
			Logger.log("JourneyJobService", "osj sGNJM");
		}
		// Rescheduling here chains the one-off runs; both fields stay null if this instance never
		// ran scheduleJob.
		if (jobScheduler != null && jobInfo != null) {
			jobScheduler.schedule(jobInfo);
		}
		// Returning false tells the scheduler that the work finished on this thread.
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		Logger.log("JourneyJobService", "onStopJob");
		return false;
	}
}
