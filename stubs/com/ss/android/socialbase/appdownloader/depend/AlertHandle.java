// Stand-in for the ad SDK's shown-dialog handle (not in the first commit).
package com.ss.android.socialbase.appdownloader.depend;

public interface AlertHandle {
    void show();

    boolean isShowing();
}
