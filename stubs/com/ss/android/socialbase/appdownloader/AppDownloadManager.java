// Stand-in for the ad SDK's app-download facade (not in the first commit): holds the hooks the SDK
// gives the app downloader (dialog factory, download callback, install hook) and starts, pauses
// and installs tasks through the stand-in engine. The notification, installer and URI hooks the
// SDK does not give are absent.
package com.ss.android.socialbase.appdownloader;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.ss.android.socialbase.appdownloader.depend.DownloadCallback;
import com.ss.android.socialbase.appdownloader.depend.InstallHandler;
import com.ss.android.socialbase.appdownloader.depend.InstallerHost;
import com.ss.android.socialbase.appdownloader.depend.UriProvider;
import com.ss.android.socialbase.downloader.constants.DownloadStatus;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

public class AppDownloadManager {
    private static final AppDownloadManager INSTANCE = new AppDownloadManager();
    private InstallHandler dialogFactory;
    private DownloadCallback downloadCallback;
    private InstallerHost installerHost;
    private String notificationChannelId;

    public static AppDownloadManager getInstance() {
        return INSTANCE;
    }

    public InstallHandler getDialogFactory() {
        return dialogFactory;
    }

    public void setDialogFactory(InstallHandler factory) {
        dialogFactory = factory;
    }

    public DownloadCallback getDownloadCallback() {
        return downloadCallback;
    }

    public void setDownloadCallback(DownloadCallback callback) {
        downloadCallback = callback;
    }

    public InstallerHost getInstallerHost() {
        return installerHost;
    }

    public void setInstallerHost(InstallerHost host) {
        installerHost = host;
    }

    public String getNotificationChannelId() {
        return notificationChannelId;
    }

    public NotificationBuilderFactory getNotificationBuilderFactory() {
        return null;
    }

    public InstallAppHandler getInstallAppHandler() {
        return null;
    }

    public InstallMonitor getInstallMonitor() {
        return null;
    }

    public OpenInstallerListener getOpenInstallerListener() {
        return null;
    }

    public UriProvider getUriProvider() {
        return null;
    }

    public String getFileProviderAuthority() {
        return DownloadComponentManager.getAppContext().getPackageName() + ".fileprovider";
    }

    public boolean isPackageQueryFlagEnabled() {
        return false;
    }

    public void onInstallStart() {
    }

    public DownloadInfo getAppDownloadInfo(Context context, String url) {
        return Downloader.getInstance(context).getDownloadInfo(url, null);
    }

    /** Registers the task a config describes. */
    public int addDownloadTask(DownloadTaskConfig config) {
        DownloadInfo info = new DownloadInfo.Builder(config.getUrl())
                .name(config.getFileName())
                .title(config.getTitle())
                .savePath(config.getSavePath())
                .packageName(config.getPackageName())
                .mimeType(config.getMimeType())
                .build();
        return Downloader.getInstance(config.getContext()).addTask(info, config.getDownloadListener());
    }

    /** A click on a task: a finished one is installed, a paused or failed one resumes, a running one pauses. */
    public void handleStatusClick(Context context, int id, int status) {
        Downloader downloader = Downloader.getInstance(context);
        if (status == -3) {
            AppInstallHelper.installWithHandler(context, id, true);
        } else if (DownloadStatus.isDownloading(status)) {
            downloader.pause(id);
        } else {
            downloader.resume(id);
        }
    }

    public interface NotificationBuilderFactory {
        NotificationCompat.Builder createBuilder(Context context, String channelId);
    }

    public interface InstallAppHandler {
        boolean installApp(Intent intent);
    }

    public interface InstallMonitor {
        void onPackageParsed(DownloadInfo info, BaseException e, int code);
    }

    public interface OpenInstallerListener {
        void onOpenInstaller(DownloadInfo info, String extra);
    }
}
