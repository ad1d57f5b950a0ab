// Stand-in for the ad SDK's yes/no callback (not in the first commit).
package com.ss.android.downloadlib.install2;

public interface ClickCallback {
    void onResult(boolean result);
}
