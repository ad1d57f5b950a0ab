// Stand-in for the ad SDK's install-guide callback (not in the first commit).
package com.ss.android.downloadlib.guide.install;

public interface InstallGuideCallback {
    void onComplete();
}
