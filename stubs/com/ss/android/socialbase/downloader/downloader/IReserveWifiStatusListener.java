// Stand-in for the ad SDK's download-engine Wi-Fi reserve hook (not in the first commit).
package com.ss.android.socialbase.downloader.downloader;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

public interface IReserveWifiStatusListener {
    void onStatusChanged(DownloadInfo info, int lastStatus, int currentStatus);
}
