// Stand-in for the ad SDK's go-on callback of the install hook (not in the first commit).
package com.ss.android.socialbase.appdownloader.depend;

public interface InstallCallback {
    void proceed();
}
