/*
 * Plugs into the downloader's installer so that up to two guide stages can run before the system
 * install continues. beforeInstall adapts the downloader's InstallCallback into an
 * InstallGuideCallback. startInstallGuide first runs a delegate-activity stage when
 * InstallGuideChecker allows it for the ad, then continueInstall. continueInstall shows
 * InstallGuideHelper's guide when two GuideDelayController settings are both on. Each stage
 * finishes by invoking the next callback, so proceed is reached only after both stages complete.
 */
package com.ss.android.downloadlib.install;

import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.activity.TTDelegateActivity;
import com.ss.android.downloadlib.addownload.model.AdDownloadRegistry;
import com.ss.android.downloadlib.guide.install.InstallGuideCallback;
import com.ss.android.downloadlib.install2.GuideDelayController;
import com.ss.android.downloadlib.install2.InstallGuideChecker;
import com.ss.android.downloadlib.install2.InstallGuideHelper;
import com.ss.android.socialbase.appdownloader.depend.InstallCallback;
import com.ss.android.socialbase.appdownloader.depend.InstallerHost;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

public class InstallGuideController implements InstallerHost {
    @Override
    public void beforeInstall(final DownloadInfo downloadInfo, final InstallCallback installCallback) {
        startInstallGuide(downloadInfo, new InstallGuideCallback() {
            @Override
            public void onComplete() {
                // This callback is the only way proceed is reached, so a stage that never
                // completes leaves the install waiting.
                installCallback.proceed();
            }
        });
    }

    public void startInstallGuide(final DownloadInfo downloadInfo, final InstallGuideCallback installGuideCallback) {
        // A download with no registered ad info skips the activity stage and goes straight to
        // continueInstall.
        DownloadAdInfo adInfo = AdDownloadRegistry.getInstance().getAdInfo(downloadInfo);
        if (adInfo != null && InstallGuideChecker.isInstallGuideAllowed(adInfo)) {
            TTDelegateActivity.startWithCallback(adInfo, new InstallGuideCallback() {
                @Override
                public void onComplete() {
                    InstallGuideController.this.continueInstall(downloadInfo, installGuideCallback);
                }
            });
        } else {
            continueInstall(downloadInfo, installGuideCallback);
        }
    }

    private void continueInstall(DownloadInfo downloadInfo, final InstallGuideCallback installGuideCallback) {
        // The ad info is looked up again rather than passed in, so it may be null here, and the
        // settings checks below then receive null.
        DownloadAdInfo adInfo = AdDownloadRegistry.getInstance().getAdInfo(downloadInfo);
        boolean isGuideEnabled = GuideDelayController.isGuideEnabled(adInfo);
        boolean isBackgroundEnabled = GuideDelayController.isBackgroundEnabled(adInfo);
        // Both settings must be 1 for this ad. Otherwise the callback completes at once with no
        // guide.
        if (isGuideEnabled && isBackgroundEnabled) {
            InstallGuideHelper.showInstallGuide(adInfo, new InstallGuideCallback() {
                @Override
                public void onComplete() {
                    installGuideCallback.onComplete();
                }
            });
        } else {
            installGuideCallback.onComplete();
        }
    }
}
