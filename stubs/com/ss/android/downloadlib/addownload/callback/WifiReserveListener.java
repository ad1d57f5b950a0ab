// Stand-in for the ad SDK's prompt-dialog listener (not in the first commit).
package com.ss.android.downloadlib.addownload.callback;

public interface WifiReserveListener {
    void onConfirm();

    void onCancel();
}
