// Stand-in for the ad SDK's download-engine retry scheduler (not in the first commit): a task held
// for Wi-Fi gets a job that waits for an unmetered network, and a due retry resumes its task.
package com.ss.android.socialbase.downloader.impls;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.ss.android.socialbase.appdownloader.RetryJobSchedulerService;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

public class RetryScheduler {
    private static final RetryScheduler INSTANCE = new RetryScheduler();

    public static RetryScheduler getInstance() {
        return INSTANCE;
    }

    public void tryStartScheduleRetry(DownloadInfo info) {
        Context context = DownloadComponentManager.getAppContext();
        if (info == null || context == null || !info.isPauseReserveOnWifi()) {
            return;
        }
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            scheduler.schedule(new JobInfo.Builder(info.getId(), new ComponentName(context, RetryJobSchedulerService.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
                    .build());
        }
    }

    public void doSchedulerRetry(int id) {
        Downloader downloader = Downloader.getInstance(DownloadComponentManager.getAppContext());
        DownloadInfo info = downloader.getDownloadInfo(id);
        if (info != null && info.isPauseReserveOnWifi()) {
            info.stopPauseReserveOnWifi();
        }
        downloader.resume(id);
    }
}
