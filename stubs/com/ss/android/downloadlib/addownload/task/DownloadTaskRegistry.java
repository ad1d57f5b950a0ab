// Stand-in for the ad SDK's preconnect-task registry (not in the first commit): keeps which URLs
// were marked and which have a registered task.
package com.ss.android.downloadlib.addownload.task;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadTaskRegistry {
    private static final DownloadTaskRegistry INSTANCE = new DownloadTaskRegistry();
    private final Set<String> marked = ConcurrentHashMap.newKeySet();
    private final Map<String, DownloadTaskCallback> tasks = new ConcurrentHashMap<>();

    public static DownloadTaskRegistry getInstance() {
        return INSTANCE;
    }

    public void markTask(String url) {
        if (url != null) {
            marked.add(url);
        }
    }

    public void register(String url, DownloadTaskCallback callback) {
        if (url != null && callback != null) {
            tasks.put(url, callback);
        }
    }
}
