// Stand-in for the ad SDK's chain callback (not in the first commit): called when the chain lets
// the click go on.
package com.ss.android.downloadlib.addownload.chain;

import com.ss.android.downloadad.api.model.DownloadAdInfo;

public interface ReserveCallback {
    void onResult(DownloadAdInfo adInfo);
}
