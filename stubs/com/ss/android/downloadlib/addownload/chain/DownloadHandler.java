// Stand-in for the ad SDK's download-chain step (not in the first commit): a step returns true when
// it takes the click over.
package com.ss.android.downloadlib.addownload.chain;

import com.ss.android.downloadad.api.model.DownloadAdInfo;

public interface DownloadHandler {
    boolean handle(DownloadAdInfo adInfo, int status, ReserveCallback callback);
}
