// Stand-in for the ad SDK's Wi-Fi step of the second download chain (not in the first commit): off
// Wi-Fi it offers to hold the download until Wi-Fi, with the newer dialog that can also delete.
package com.ss.android.downloadlib.addownload.chain;

import android.text.TextUtils;

import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.DownloadRequestManager;
import com.ss.android.downloadlib.addownload.AdDownloadHost;
import com.ss.android.downloadlib.addownload.DownloadActionHelper;
import com.ss.android.downloadlib.addownload.callback.DeleteCallback;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

public class ResumeHandler implements PromptStrategy {
    @Override
    public boolean showIfEligible(DownloadAdInfo adInfo, int status, ReserveCallback callback, DeleteCallback deleteCallback) {
        if (adInfo == null) {
            return false;
        }
        DownloadRequestManager manager = DownloadRequestManager.getInstance(AdDownloadHost.getContext());
        DownloadInfo info = TextUtils.isEmpty(adInfo.getDownloadUrl())
                ? manager.findDownloadInfoById(adInfo.getAdId())
                : manager.getDownloadInfo(adInfo.getDownloadUrl(), null, true);
        return DownloadActionHelper.tryReserveOnWifi(adInfo, info, status, callback, true, deleteCallback);
    }
}
