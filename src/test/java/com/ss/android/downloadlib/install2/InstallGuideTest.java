/*
 * Tests for the install guide. GuideDelayController reads the guide's delay, check count and
 * timeout from the download settings, which are given in seconds and returned in milliseconds,
 * with defaults when a setting is missing. InstallGuideController.beforeInstall receives a
 * finished task and a continuation, and it must always end by running the continuation so the
 * install goes on.
 */
package com.ss.android.downloadlib.install2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.ss.android.ModuleHost;
import com.ss.android.downloadlib.install.InstallGuideController;
import com.ss.android.socialbase.downloader.common.AppStatusManager;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.setting.DownloadSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InstallGuideTest {
    @Test
    public void guideDelaysAreTheAdsSettingsInSecondsWithDefaults() {
        ModuleHost host = new ModuleHost(501);
        // Defaults, shown here with null ad info and with the fixture's ad: a 3 s delay gives 3000
        // ms, 10 checks, and a 300 s timeout gives 300000 ms.
        assertEquals(3000, GuideDelayController.getDelayMillis(null));
        assertEquals(3000, GuideDelayController.getDelayMillis(host.adInfo));
        assertEquals(10, GuideDelayController.getMaxCheckTimes(host.adInfo));
        assertEquals(300000, GuideDelayController.getTimeoutMillis(host.adInfo));
        DownloadSetting.setGlobalSettings(ModuleHost.every(7));
        // With every setting at 7, the delay is 7 s × 1000 = 7000 ms and the check count is 7.
        assertEquals(7000, GuideDelayController.getDelayMillis(host.adInfo));
        assertEquals(7, GuideDelayController.getMaxCheckTimes(host.adInfo));
    }

    @Test
    public void installHookLetsTheInstallGoOnWithAndWithoutTheGuide() {
        ModuleHost host = new ModuleHost(502);
        final int[] proceeded = {0};
        InstallGuideController controller = new InstallGuideController();
        controller.beforeInstall(host.task(100, 100, -3), () -> proceeded[0]++);
        DownloadSetting.setGlobalSettings(ModuleHost.switchesOn());
        // The first call runs with the guide switched off and the second with it on. Each runs the
        // continuation exactly once, so the counter ends at 2.
        controller.beforeInstall(host.task(100, 100, -3), () -> proceeded[0]++);
        assertEquals(2, proceeded[0]);
    }

    @Test
    public void guideForAnInstallWithoutAdInfoLetsTheAppComeBack() {
        new ModuleHost(503);
        DownloadSetting.setGlobalSettings(ModuleHost.switchesOn());
        // the foreground tracker starts afresh for this application, which shows no activity yet
        ReflectionHelpers.setStaticField(AppStatusManager.class, "instance", null);
        // This DownloadInfo is built directly, not from the fixture, so no ad information is
        // linked to it.
        DownloadInfo unlinked = new DownloadInfo.Builder("https://example.com/unlinked.apk").name("unlinked.apk")
                .savePath(RuntimeEnvironment.getApplication().getFilesDir().getPath()).build();
        final int[] proceeded = {0};
        new InstallGuideController().beforeInstall(unlinked, () -> proceeded[0]++);
        Robolectric.buildActivity(Activity.class).setup();
        // Once an activity has been set up, which brings the app to the foreground, the guide has
        // run the continuation once.
        assertEquals(1, proceeded[0]);
    }
}
