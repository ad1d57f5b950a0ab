/*
 * Schedules, runs and cancels JobScheduler jobs that retry a download. The job id is the download
 * id, so each download has at most one pending retry job. scheduleRetryJob replaces any earlier
 * job and, for downloads paused until Wi-Fi, reports status changes to the reserve-Wi-Fi listener.
 * When the system runs the job, onStartJob passes its id to RetryScheduler. cancelRetryJob removes
 * a pending job by download id.
 */
package com.ss.android.socialbase.appdownloader;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.downloader.IReserveWifiStatusListener;
import com.ss.android.socialbase.downloader.impls.RetryScheduler;
import com.ss.android.socialbase.downloader.logger.Logger;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

@TargetApi(21)
public class RetryJobSchedulerService extends JobService {
    /**
     * Code table for the system service name and the log texts; each is a fixed slice.
     */
    private static short[] ENCODED_STRINGS = {96, 101, 104, 121, 105, 98, 111, 110, 127, 102, 111, 120, 7373, 7368,
            7365, 7380, 7364, 7375, 7362, 7363, 7378, 7371, 7362, 7381, 775, 816, 801, 807, 812, 774, 822, 829, 816,
            817, 800, 825, 816, 807, 774, 816, 807, 803, 828, 822, 816, 2189, 2205, 2198, 2203, 2202, 2187, 2194, 2203,
            2270, 2203, 2188, 2188, 2270, 2203, 2188, 2188, 2237, 2193, 2202, 2203, 2270, 2243, 2270, -32573, -32574,
            -32513, -32552, -32563, -32546, -32552, -32538, -32573, -32562, -32640, -32628, -32571, -32568, -32628,
            -32623, -32628, -28877, -28924, -28907, -28909, -28904, -28878, -28926, -28919, -28924, -28923, -28908,
            -28915, -28924, -28909, -28878, -28924, -28909, -28905, -28920, -28926, -28924};

    /**
     * A null download or a latency of zero or less is ignored, as is a missing app context.
     */
    static void scheduleRetryJob(DownloadInfo downloadInfo, long minimumLatency, boolean requireWifiConnectivity, int forceNetworkType) {
        if (downloadInfo == null || minimumLatency <= 0) {
            return;
        }
        final Context context = DownloadComponentManager.getAppContext();
        if (context == null) {
            return;
        }

        // Status reported to the reserve-Wi-Fi listener once scheduling succeeds; status 2 is
        // reported before the attempt.
        int retryScheduleJobStatus = 3;
        if (downloadInfo.isPauseReserveOnWifi()) {
            IReserveWifiStatusListener reserveWifiStatusListener = Downloader.getInstance(DownloadComponentManager.getAppContext()).getReserveWifiStatusListener();
            if (reserveWifiStatusListener != null) {
                reserveWifiStatusListener.onStatusChanged(downloadInfo, 2, 3);
            }
        }
        try {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(decode(12, 24, 7335));
            if (scheduler == null) {
                return;
            }
            final int downloadId = downloadInfo.getId();

            // Cancelling first drops any older job under the same id, so the new constraints
            // replace it instead of failing or piling up.
            try {
                scheduler.cancel(downloadId);
            } catch (Throwable ignore) {
                ignore.printStackTrace();
            }

            long maximumExecutionDelay = 0;
            // && binds before ||, so latency becomes 1000 ms with no deadline when
            // forceNetworkType is 0, or Wi-Fi is required and forceNetworkType is not 2. E.g.
            // latency 5000, Wi-Fi required, type 1 gives 1000 ms.
            if (forceNetworkType == 0 || requireWifiConnectivity && forceNetworkType != 2) {
                minimumLatency = 1000;
            } else {
                // Otherwise the job must run by one minute after its latency, e.g. 5000 ms gives a
                // deadline of 65000 ms.
                maximumExecutionDelay = minimumLatency + 60 * 1000;
            }

            // The job targets this service, requires an unmetered network when Wi-Fi is required
            // and any network otherwise, and never waits for charging or idle.
            JobInfo.Builder builder = new JobInfo.Builder(downloadId,
                    new ComponentName(context.getPackageName(), RetryJobSchedulerService.class.getName()))
                    .setMinimumLatency(minimumLatency)
                    .setRequiredNetworkType(requireWifiConnectivity ? JobInfo.NETWORK_TYPE_UNMETERED : JobInfo.NETWORK_TYPE_ANY)
                    .setRequiresCharging(false)
                    .setRequiresDeviceIdle(false);
            if (maximumExecutionDelay > 0) {
                builder.setOverrideDeadline(maximumExecutionDelay);
            }

            int result = scheduler.schedule(builder.build());
            // A positive result means the job was accepted, and only then is the listener moved to
            // status 3.
            if (result > 0 && downloadInfo.isPauseReserveOnWifi()) {
                IReserveWifiStatusListener reserveWifiStatusListener = Downloader.getInstance(DownloadComponentManager.getAppContext()).getReserveWifiStatusListener();
                if (reserveWifiStatusListener != null) {
                    reserveWifiStatusListener.onStatusChanged(downloadInfo, retryScheduleJobStatus, 3);
                }
            }

            // A rejected schedule is only logged with its result code; no retry is attempted.
            if (result <= 0) {
                String msg = decode(45, 68, 2302) + result;
                Logger.w(decode(24, 45, 853), msg);
            }
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stores this service as the app context so the static helpers and RetryScheduler have one
        // when the system starts the process just for a job.
        DownloadComponentManager.setAppContext(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int flag = super.onStartCommand(intent, flags, startId);
        // Returns START_NOT_STICKY when notAutoRebootService() is true, otherwise the value from
        // the superclass.
        boolean notAutoReboot = !DownloadComponentManager.notAutoRebootService();
        return notAutoReboot ? flag : START_NOT_STICKY;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false asks the system not to reschedule a stopped job.
        return false;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        if (params != null) {
            int jobId = params.getJobId();
            String msg = decode(68, 85, -32596) + jobId;
            Logger.i(decode(85, 106, -28831), msg);
            // The job id is the download id, so RetryScheduler retries exactly that download.
            RetryScheduler.getInstance().doSchedulerRetry(jobId);
        }
        // All work is started synchronously, so the job is reported finished at once.
        return false;
    }

    /**
     * Removes the pending retry job whose id equals the download id; a missing context or
     * scheduler ends quietly.
     */
    static void cancelRetryJob(int downloadId) {
        final Context context = DownloadComponentManager.getAppContext();
        if (context == null) {
            return;
        }
        try {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(decode(0, 12, 10));
            if (scheduler == null) {
                return;
            }
            scheduler.cancel(downloadId);
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
    }

    // Decodes a string from the XOR-encoded table.
    private static String decode(int start, int end, int key) {
        // Builds end - start chars by XOR of each table entry with key; the cast keeps the low 16
        // bits of negative results.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED_STRINGS[start + index] ^ key);
        }
        return new String(chars);
    }
}
