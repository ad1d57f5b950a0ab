// Stand-in for the ad SDK's per-download handler interface (not in the first commit); the module's
// DownloadActionHandler implements it.
package com.ss.android.downloadlib.addownload;

import android.content.Context;

import com.ss.android.download.api.config.IDownloadButtonClickListener;
import com.ss.android.download.api.config.OnItemClickListener;
import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.download.api.download.DownloadStatusChangeListener;

public interface DownloadTaskManager {
    DownloadTaskManager setContext(Context context);

    DownloadTaskManager setDownloadId(long downloadId);

    DownloadTaskManager setDownloadModel(DownloadModel model);

    DownloadTaskManager setEventConfig(DownloadEventConfig eventConfig);

    DownloadTaskManager setDownloadController(DownloadController controller);

    DownloadTaskManager setButtonClickListener(IDownloadButtonClickListener listener);

    DownloadTaskManager setItemClickListener(OnItemClickListener listener);

    DownloadTaskManager setStatusListener(int key, DownloadStatusChangeListener listener);

    DownloadTaskManager setDeepLink(String deepLink);

    void start();

    boolean removeStatusListener(int key);

    long getLastStopTime();

    boolean isActive();

    void cancelTaskQueue();

    void handleComplianceAction(int action);

    void cancelDownload(boolean delete);
}
