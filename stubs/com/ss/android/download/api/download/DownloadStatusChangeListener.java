// Stand-in for the ad SDK's download status listener (not in the first commit).
package com.ss.android.download.api.download;

import com.ss.android.download.api.model.DownloadShortInfo;

public interface DownloadStatusChangeListener {
    void onIdle();

    void onDownloadStart(DownloadModel model, DownloadController controller);

    void onInstalled(DownloadShortInfo info);
}
