// Stand-in for the ad SDK's install queue (not in the first commit): installs through the
// module's own install path and keeps the size of what it installed.
package com.ss.android.socialbase.appdownloader;

import android.content.Context;

import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

public class InstallTaskManager {
    private static final InstallTaskManager INSTANCE = new InstallTaskManager();
    private long totalSize;

    public static InstallTaskManager getInstance() {
        return INSTANCE;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public int install(Context context, int downloadId, boolean needOpen) {
        DownloadInfo info = Downloader.getInstance(context).getDownloadInfo(downloadId);
        if (info != null) {
            totalSize += info.getTotalBytes();
        }
        return AppInstallHelper.installOrOpen(context, downloadId, needOpen);
    }
}
