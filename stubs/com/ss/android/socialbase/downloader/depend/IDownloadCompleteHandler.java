// Stand-in for the ad SDK's download-engine hook on finished tasks (not in the first commit).
package com.ss.android.socialbase.downloader.depend;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

public interface IDownloadCompleteHandler {
    boolean needHandle(DownloadInfo info);

    void handle(DownloadInfo info);
}
