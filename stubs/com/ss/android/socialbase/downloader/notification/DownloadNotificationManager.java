// Stand-in for the ad SDK's download-engine notification registry (not in the first commit): keeps
// each task's notification item and takes the notification down on cancel.
package com.ss.android.socialbase.downloader.notification;

import android.app.NotificationManager;
import android.content.Context;

import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadNotificationManager {
    private static final DownloadNotificationManager INSTANCE = new DownloadNotificationManager();
    private final Map<Integer, AbsNotificationItem> items = new ConcurrentHashMap<>();

    public static DownloadNotificationManager getInstance() {
        return INSTANCE;
    }

    public void addNotification(AbsNotificationItem item) {
        items.put(item.getId(), item);
    }

    public AbsNotificationItem getNotificationItem(int id) {
        return items.get(id);
    }

    public void cancelNotification(int id) {
        items.remove(id);
        Context context = DownloadComponentManager.getAppContext();
        if (context != null) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
        }
    }
}
