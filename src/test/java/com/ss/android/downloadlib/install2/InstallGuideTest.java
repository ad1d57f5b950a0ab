package com.ss.android.downloadlib.install2;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ss.android.ModuleHost;
import com.ss.android.downloadlib.install.InstallGuideController;
import com.ss.android.socialbase.downloader.setting.DownloadSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InstallGuideTest {
    @Test
    public void guideDelaysAreTheAdsSettingsInSecondsWithDefaults() {
        ModuleHost host = new ModuleHost(501);
        assertEquals(3000, GuideDelayController.getDelayMillis(null));
        assertEquals(3000, GuideDelayController.getDelayMillis(host.adInfo));
        assertEquals(10, GuideDelayController.getMaxCheckTimes(host.adInfo));
        assertEquals(300000, GuideDelayController.getTimeoutMillis(host.adInfo));
        DownloadSetting.setGlobalSettings(ModuleHost.every(7));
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
        controller.beforeInstall(host.task(100, 100, -3), () -> proceeded[0]++);
        assertEquals(2, proceeded[0]);
    }
}
