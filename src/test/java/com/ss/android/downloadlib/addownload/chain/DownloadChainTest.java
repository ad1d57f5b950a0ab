/*
 * Tests for the click-chain handlers that may stop a download click with a prompt. A handler's
 * handle(adInfo, status, callback) returns true when it takes the click and shows its dialog
 * through TTDelegateActivity. It returns false when it lets the click pass. The ReserveCallback
 * receives the ad info once the click is allowed to go on, whether directly or after the dialog is
 * answered. The handlers only act after DownloadSetting.setGlobalSettings has turned their
 * switches on. host.task sets the current and total bytes and the status of the fixture's task
 * before each check.
 */
package com.ss.android.downloadlib.addownload.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.ss.android.ModuleHost;
import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.activity.TTDelegateActivity;
import com.ss.android.downloadlib.addownload.DownloadActionHelper;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.setting.DownloadSetting;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadChainTest {
    /**
     * Each ad info passed to the callback is appended here, so the list's size counts the clicks
     * that were let through.
     */
    private final List<DownloadAdInfo> goneOn = new ArrayList<>();
    private final ReserveCallback callback = goneOn::add;

    /**
     * Finds the dialog shown last, checks it is showing, presses the given button and settles the
     * follow-up work. It fails if no dialog is showing.
     */
    private static void click(int button) throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        ModuleHost.settle();
    }

    @Test
    public void progressPromptOnlyWhenTheScaledProgressIsAboveTheThreshold() throws Exception {
        ModuleHost host = new ModuleHost(401);
        DownloadSetting.setGlobalSettings(ModuleHost.switchesOn());
        host.task(25, 100, 4);
        // 25 of 100 bytes is scaled to 50, which is not above the threshold of 50, so the handler
        // passes. 30 of 100 scales to 60, which is above it, so the prompt shows.
        assertFalse("25% shows as 50%, not above 50", new ProgressLimitHandler().handle(host.adInfo, 4, callback));
        host.task(30, 100, 4);
        assertTrue(new ProgressLimitHandler().handle(host.adInfo, 4, callback));

        host.startNext(TTDelegateActivity.class);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("cancelling the prompt lets the click go on", 1, goneOn.size());
        // Once the prompt has been shown for this ad, the handler passes even though the progress
        // is still above the threshold.
        assertFalse("shown once per ad", new ProgressLimitHandler().handle(host.adInfo, 4, callback));
    }

    @Test
    public void sizePromptOnlyUpToTheSizeLimit() {
        ModuleHost host = new ModuleHost(402);
        DownloadSetting.setGlobalSettings(ModuleHost.switchesOn());
        // 60L << 20 is 60 MiB and 120L << 20 is 120 MiB. The total is above the 100 MB limit, so
        // no prompt. The later 60 MiB total is within the limit.
        host.task(60L << 20, 120L << 20, 4);
        assertFalse("120 MB is above 100 MB", new SizeLimitHandler().handle(host.adInfo, 4, callback));
        host.task(30L << 20, 60L << 20, 4);
        assertTrue(new SizeLimitHandler().handle(host.adInfo, 4, callback));
        // Showing the size prompt also sets the ad's launched flag.
        assertTrue(host.adInfo.getLaunched());
    }

    @Test
    public void wifiReserveHoldsARunningDownloadOffWifi() throws Exception {
        ModuleHost host = new ModuleHost(403);
        DownloadInfo task = host.task(10, 100, 4);
        assertFalse("switched off", DownloadActionHelper.tryReserveOnWifi(host.adInfo, task, 4, callback, false, null));
        DownloadSetting.setGlobalSettings(ModuleHost.switchesOn());
        // Status 4 is what the helper treats as running. At -2 it declines even with the switches
        // on.
        assertFalse("paused, not running", DownloadActionHelper.tryReserveOnWifi(host.adInfo, task, -2, callback, false, null));
        assertTrue(DownloadActionHelper.tryReserveOnWifi(host.adInfo, task, 4, callback, false, null));

        host.startNext(TTDelegateActivity.class);
        // Confirming marks the task to wait for Wi-Fi and schedules a job whose id is the task id.
        // It also lets the click go on, so goneOn grows to 1.
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(task.isPauseReserveOnWifi());
        JobScheduler jobs = (JobScheduler) host.app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(task.getId(), jobs.getAllPendingJobs().get(0).getId());
        assertEquals(1, goneOn.size());

        // The active network is made to report Wi-Fi and the earlier reservation is cleared. On
        // Wi-Fi the helper has nothing to hold back and declines.
        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        task.stopPauseReserveOnWifi();
        assertFalse("on Wi-Fi", DownloadActionHelper.tryReserveOnWifi(host.adInfo, task, 4, callback, false, null));
    }

    @Test
    public void firstChainAsksTheWifiStepForARunningApkDownload() {
        ModuleHost host = new ModuleHost(404);
        // The settings object answers 1 for every int key starting with "pause_reserve_on_wifi"
        // and the caller's fallback for every other key. Only the Wi-Fi step is switched on.
        DownloadSetting.setGlobalSettings(new JSONObject() {
            @Override
            public int optInt(String name, int fallback) {
                return name.startsWith("pause_reserve_on_wifi") ? 1 : fallback;
            }
        });
        PrimaryDownloadChain.getInstance().handle(host.adInfo, 4, callback);
        // With no task for the ad, the chain lets the click go on right away.
        assertEquals("no task: the click goes on", 1, goneOn.size());

        host.task(10, 100, 4);
        PrimaryDownloadChain.getInstance().handle(host.adInfo, 4, callback);
        // A running task makes the Wi-Fi step take the click. goneOn stays at 1 and a delegate
        // activity is queued for its dialog.
        assertEquals("the Wi-Fi step took it", 1, goneOn.size());
        assertTrue(host.startNext(TTDelegateActivity.class) != null);
    }
}
