// Stand-in for the ad SDK's prompt step of the second download chain (not in the first commit).
package com.ss.android.downloadlib.addownload.chain;

import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.addownload.callback.DeleteCallback;

public interface PromptStrategy {
    boolean showIfEligible(DownloadAdInfo adInfo, int status, ReserveCallback callback, DeleteCallback deleteCallback);
}
