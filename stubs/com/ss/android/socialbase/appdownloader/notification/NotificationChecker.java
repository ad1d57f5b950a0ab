// Stand-in for the ad SDK's notification check (not in the first commit).
package com.ss.android.socialbase.appdownloader.notification;

import androidx.core.app.NotificationManagerCompat;

import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;

public class NotificationChecker {
    public static boolean isAvailable() {
        return NotificationManagerCompat.from(DownloadComponentManager.getAppContext()).areNotificationsEnabled();
    }
}
