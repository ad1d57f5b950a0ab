/*
 * Tests for the app downloader's DownloadReceiver and RetryJobSchedulerService. Each test builds a
 * task through the ModuleHost fixture. The receiver test registers a notification-event listener
 * for the task's id and checks which package-added broadcasts reach it. The job tests start and
 * schedule retry jobs keyed by the task id and check the resulting task status and the pending
 * JobInfo.
 */
package com.ss.android.socialbase.appdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ss.android.ModuleHost;
import com.ss.android.socialbase.downloader.depend.IDownloadNotificationEventListener;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReceiverAndRetryJobTest {
    @Test
    public void packageAddedIsToldToTheDownloadOfThatApp() throws Exception {
        ModuleHost host = new ModuleHost(601);
        DownloadInfo task = host.task(100, 100, -3);
        final int[] event = {0};
        // The listener is registered for the task's id and keeps only the last event code it
        // receives, so 0 means no event arrived.
        Downloader.getInstance(host.app).setDownloadNotificationEventListener(task.getId(), new IDownloadNotificationEventListener() {
            @Override
            public String getNotifyProcessName() {
                return null;
            }

            @Override
            public void onNotificationEvent(int e, DownloadInfo info, String packageName, String extra) {
                event[0] = e;
            }

            @Override
            public boolean interceptAfterNotificationSuccess(boolean success) {
                return false;
            }
        });
        // A package that does not belong to the model reaches no listener.
        new DownloadReceiver().onReceive(host.app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        ModuleHost.settle();
        assertEquals("another app", 0, event[0]);
        new DownloadReceiver().onReceive(host.app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + host.model.getPackageName())));
        ModuleHost.settle();
        // A package-added broadcast for the model's package produces event code 9 for the task.
        assertEquals(9, event[0]);
    }

    @Test
    public void retryJobResumesItsPausedTask() {
        ModuleHost host = new ModuleHost(602);
        DownloadInfo task = host.task(10, 100, -2);
        RetryJobSchedulerService service = Robolectric.buildService(RetryJobSchedulerService.class).create().get();
        // The job id in the parameters is the task id. onStartJob returns false, so no work stays
        // running, and the paused task has already moved to status 1.
        assertFalse(service.onStartJob(new JobParameters(null, null, task.getId(), null, null, null, 0, false, false, false, null, null, null)));
        assertEquals(1, task.getStatus());
    }

    @Test
    public void wifiOnlyRetryWaitsForAnUnmeteredNetwork() {
        ModuleHost host = new ModuleHost(603);
        DownloadInfo task = host.task(10, 100, -2);
        // The third argument (true) asks for Wi-Fi only, and the job then requires an unmetered
        // network.
        RetryJobSchedulerService.scheduleRetryJob(task, 5000, true, 0);
        JobInfo job = ((JobScheduler) host.app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(task.getId());
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, job.getNetworkType());
        // The test expects the pending job's minimum latency to be 1000 ms, not the 5000 passed
        // in.
        assertEquals(1000, job.getMinLatencyMillis());
    }
}
