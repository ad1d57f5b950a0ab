// Stand-in for the ad SDK's registry of download handlers (not in the first commit): one handler
// per download URL, and the main-thread handler the module posts to.
package com.ss.android.downloadlib;

import android.os.Handler;
import android.os.Looper;

import com.ss.android.downloadlib.addownload.DownloadActionHandler;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadTaskManager {
    private static final DownloadTaskManager INSTANCE = new DownloadTaskManager();
    private final Map<String, DownloadActionHandler> handlers = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static DownloadTaskManager getInstance() {
        return INSTANCE;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public DownloadActionHandler findHandler(String url) {
        return url == null ? null : handlers.get(url);
    }

    public void putHandler(String url, DownloadActionHandler handler) {
        handlers.put(url, handler);
    }

    public void removeHandler(String url) {
        handlers.remove(url);
    }

    /** A failed task's handler goes back to idle. */
    public void handleDownloadInfo(DownloadInfo info) {
        DownloadActionHandler handler = findHandler(info.getUrl());
        if (handler != null) {
            handler.notifyIdle();
        }
    }
}
