// Stand-in for the ad SDK's registry of unknown-source prompts (not in the first commit): once an
// app is installed the prompts still open are no longer needed and are closed.
package com.ss.android.socialbase.appdownloader;

import android.app.Activity;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityRegistry {
    private static final ActivityRegistry INSTANCE = new ActivityRegistry();
    private final List<WeakReference<Activity>> activities = new CopyOnWriteArrayList<>();

    public static ActivityRegistry getInstance() {
        return INSTANCE;
    }

    public void add(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }

    public void notifyInstalled(DownloadInfo info, String packageName) {
        for (WeakReference<Activity> reference : activities) {
            Activity activity = reference.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
