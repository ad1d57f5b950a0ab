// Stand-in for the ad SDK's delete callback (not in the first commit).
package com.ss.android.downloadlib.addownload.callback;

public interface DeleteCallback {
    void delete();
}
