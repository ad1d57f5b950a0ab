// Stand-in for the ad SDK's download-engine notification-event hook (not in the first commit).
package com.ss.android.socialbase.downloader.depend;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

public interface IDownloadNotificationEventListener {
    String getNotifyProcessName();

    void onNotificationEvent(int event, DownloadInfo info, String packageName, String extra);

    boolean interceptAfterNotificationSuccess(boolean success);
}
