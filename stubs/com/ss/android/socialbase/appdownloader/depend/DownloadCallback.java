// Stand-in for the ad SDK's app-downloader callback (not in the first commit); the module's
// DownloadEventHandler implements the first six. The others are notices the SDK may take up; by
// default they are not taken.
package com.ss.android.socialbase.appdownloader.depend;

import android.content.Context;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

public interface DownloadCallback {
    void handleAction(Context context, String action);

    void onPackageResolved(int downloadId, int type, String text, String packageName, String extra);

    void onDownloadEvent(int downloadId, int eventType, String text, int code, long value);

    boolean checkDownload(int downloadId, boolean flag);

    void onDownloadError(DownloadInfo info);

    boolean isDataCleanEnabled();

    default void onDeleteDownload(DownloadInfo info) {
    }

    default void onPackageInstalled(Context context, String packageName) {
    }

    default void onNotificationEvent(int downloadId, int event, String packageName, String installedPackage, String extra) {
    }

    default boolean shouldInterceptEvent() {
        return false;
    }

    default boolean interceptAfterNotificationSuccess(int downloadId, boolean needOpen) {
        return false;
    }
}
