// Stand-in for the ad SDK's download-engine process dispatcher (not in the first commit).
package com.ss.android.socialbase.downloader.downloader;

import com.ss.android.socialbase.downloader.depend.INotificationClickCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadProcessDispatcher {
    private static final DownloadProcessDispatcher INSTANCE = new DownloadProcessDispatcher();
    private final Map<Integer, INotificationClickCallback> clickCallbacks = new ConcurrentHashMap<>();

    public static DownloadProcessDispatcher getInstance() {
        return INSTANCE;
    }

    public boolean canResume(int id) {
        return Downloader.getInstance(DownloadComponentManager.getAppContext()).canResume(id);
    }

    public INotificationClickCallback getNotificationClickCallback(int id) {
        return clickCallbacks.get(id);
    }
}
