/*
 * After the given delay, decides through TaskExecutor whether to run the foreground guide for an
 * ad. It reports false when InstallGuideChecker allows the other guide or the guide setting is
 * off. Otherwise it hands off to GuideDelayController.notifyForegroundState and forwards that
 * result unchanged.
 */
package com.ss.android.downloadlib.install2;

import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.TaskExecutor;

public class DelayedGuideDispatcher {
    public void checkThenRun(final DownloadAdInfo downloadAdInfo, final ClickCallback booleanCallback, int i) {
        TaskExecutor.getInstance().executeDelayed(new Runnable() {
            @Override
            public void run() {
                // The two guide paths exclude each other: when the checker's guide applies, this
                // path reports false.
                if (InstallGuideChecker.isInstallGuideAllowed(downloadAdInfo)) {
                    booleanCallback.onResult(false);
                } else if (!GuideDelayController.isGuideEnabled(downloadAdInfo)) {
                    booleanCallback.onResult(false);
                } else {
                    GuideDelayController.notifyForegroundState(downloadAdInfo, new ClickCallback() {
                        @Override
                        public void onResult(boolean z) {
                            booleanCallback.onResult(z);
                        }
                    });
                }
            }
        }, i);
    }
}
