// Stand-in for the ad SDK's download-engine task listener (not in the first commit): told each
// time the task's status changes.
package com.ss.android.socialbase.downloader.depend;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

public interface IDownloadListener {
    void onStatusChanged(DownloadInfo info);
}
