// Stand-in for the ad SDK's download-engine notification item (not in the first commit): one
// task's notification, with the progress it shows, posted under the task id.
package com.ss.android.socialbase.downloader.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

public abstract class AbsNotificationItem {
    private final int id;
    private String title;
    private int status;
    private long curBytes;
    private long totalBytes;
    private long firstShowTime;
    private int clickInstallTimes;
    private boolean ongoing;
    protected Notification notification;

    public AbsNotificationItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public abstract void updateNotification(BaseException e, boolean force);

    public void updateNotificationItem(DownloadInfo info) {
        title = info.getTitle();
        status = info.getStatus();
        curBytes = info.getCurBytes();
        totalBytes = info.getTotalBytes();
    }

    public void refreshStatus(int status, BaseException e, boolean force, boolean update) {
        this.status = status;
        if (update) {
            updateNotification(e, force);
        }
    }

    /** Posts the notification under the task id. */
    protected void notify(Notification notification) {
        this.notification = notification;
        Context context = DownloadComponentManager.getAppContext();
        if (notification == null || context == null) {
            return;
        }
        if (firstShowTime == 0) {
            firstShowTime = System.currentTimeMillis();
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, notification);
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getStatus() {
        return status;
    }

    public long getCurBytes() {
        return curBytes;
    }

    public void setCurBytes(long curBytes) {
        this.curBytes = curBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public long getFirstShowTime() {
        return firstShowTime == 0 ? System.currentTimeMillis() : firstShowTime;
    }

    public int getClickInstallTimes() {
        return clickInstallTimes;
    }

    public void setOngoing(boolean ongoing) {
        this.ongoing = ongoing;
    }
}
