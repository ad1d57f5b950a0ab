// Stand-in for the ad SDK's download-engine resume listener (not in the first commit).
package com.ss.android.socialbase.appdownloader.listener;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.List;

public interface FailedResumeListener {
    void onStart();

    void onSuccess();

    void onFailedResume(DownloadInfo info, boolean resumed);

    void onFailedResumeList(List<DownloadInfo> infos);
}
