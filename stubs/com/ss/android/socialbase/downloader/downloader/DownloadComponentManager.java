// Stand-in for the ad SDK's download-engine components (not in the first commit): the app
// context, executors and hooks the engine shares. The stand-in engine has no network stack.
package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;

import com.ss.android.socialbase.downloader.monitor.InnerEventListener;
import com.ss.android.socialbase.downloader.network.IDownloadHttpConnection;
import com.ss.android.socialbase.downloader.setting.DownloadSetting;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class DownloadComponentManager {
    private static Context appContext;
    private static final ExecutorService CPU_EXECUTOR = Executors.newFixedThreadPool(2);
    private static final ExecutorService IO_EXECUTOR = Executors.newCachedThreadPool();
    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor();
    private static InnerEventListener eventListener = new InnerEventListener() {
        @Override
        public void onEvent(int id, String event, JSONObject params) {
        }

        @Override
        public void onUnityEvent(int id, String event, JSONObject params) {
        }
    };

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static ExecutorService getCPUThreadExecutor() {
        return CPU_EXECUTOR;
    }

    public static void submitIOTask(Runnable task) {
        IO_EXECUTOR.execute(task);
    }

    public static void submitScheduleTask(Runnable task, long delay, TimeUnit unit) {
        SCHEDULER.schedule(task, delay, unit);
    }

    public static boolean needAutoRefreshUnSuccessTask() {
        return DownloadSetting.obtainGlobal().optInt("auto_refresh_unsuccess_task", 1) == 1;
    }

    public static boolean notAutoRebootService() {
        return DownloadSetting.obtainGlobal().optInt("not_auto_reboot_service", 0) == 1;
    }

    /** No network stack: no connection. */
    public static IDownloadHttpConnection downloadWithConnection(boolean head, int maxBytes, String url, List<?> headers) {
        return null;
    }

    public static Downloader getDownloadCache() {
        return Downloader.getInstance(appContext);
    }

    public static InnerEventListener getEventListener() {
        return eventListener;
    }

    public static void setEventListener(InnerEventListener listener) {
        eventListener = listener;
    }

    /** Vendor-specific engine set-up the stand-in engine does not need. */
    public static void ensureOPPO() {
    }
}
