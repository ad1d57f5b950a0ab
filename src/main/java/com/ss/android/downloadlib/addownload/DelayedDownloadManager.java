/*
 * Waits a configurable delay, asks ForegroundMonitor whether an app was opened, and then acts on
 * the given download status with that answer. scheduleStatusCheck hands ForegroundMonitor a
 * callback whose result goes into handleDownloadStatus. That method reports a funnel event through
 * reportFunnel. When the check fails, it resumes the download (status 5), starts or cancels it
 * (status 4), or posts a stored runnable to the main handler (status 7). pendingRunnables holds
 * runnables keyed by download id and is shared by every call on the same instance.
 */
package com.ss.android.downloadlib.addownload;

import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.downloadad.api.download.AdDownloadModel;
import com.ss.android.downloadlib.DownloadTaskManager;
import com.ss.android.downloadlib.event.AdEventSender;
import com.ss.android.downloadlib.install2.ClickCallback;
import com.ss.android.downloadlib.install2.ForegroundMonitor;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.concurrent.ConcurrentHashMap;

public class DelayedDownloadManager {
    private volatile static DelayedDownloadManager instance;
    public DelayedDownloadManager() {
        pendingRunnables = new ConcurrentHashMap<>();
    }

    /**
     * Uses double-checked locking on a volatile field, so only one shared instance is built. The
     * constructor is public, so code can still create other instances, each with its own map.
     */
    public static DelayedDownloadManager getInstance() {
        if (instance == null) {
            synchronized (DelayedDownloadManager.class) {
                if (instance == null) {
                    instance = new DelayedDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * ConcurrentHashMap keeps lookups and removals consistent across threads, and it rejects null
     * keys and values.
     */
    private ConcurrentHashMap<Long, Runnable> pendingRunnables = null;
    private static String TAG = "wq";
    /**
     * Reads the delay from host settings under a key built by decodeString. It falls back to 1200
     * when the key is absent, so by default the check runs about 1.2 seconds after scheduling.
     */
    public long getDelayMillis() {
        return AdDownloadHost.getSettings().optLong(decodeString(0,24,3976), 1200);
    }


    /**
     * Sets funnel type 3 on ad models before the switch, so statuses other than 4, 5 and 7 get
     * only that and no further action.
     */
    public void handleDownloadStatus(final DownloadActionHandler actionHandler,
                             boolean isOpenSuccess, int downloadStatus, final DownloadModel downloadModel) {
        if (downloadModel instanceof AdDownloadModel) {
            ((AdDownloadModel) downloadModel).setFunnelType(3);
        }
        long downloadId = downloadModel.getId();
        switch (downloadStatus) {
            case 7: {
                // Removes the runnable before branching, so it is consumed even when the open
                // succeeds; it is run only on failure.
                Runnable runnable = pendingRunnables.remove(downloadId);
                if (isOpenSuccess) {
                    AdEventSender.getInstance().sendClickEvent(downloadId, 1);
                    reportFunnel(downloadId, true, 1);
                } else {
                    if (runnable != null) {
                        // Posts to the main handler instead of running inline, so the runnable
                        // runs on that handler's thread.
                        DownloadTaskManager.getInstance().getMainHandler().post(runnable);
                    }
                    reportFunnel(downloadId, false, 1);
                }
            }
            break;
            case 5: {
                if (!isOpenSuccess) {
                    reportFunnel(downloadId, false, 1);
                    actionHandler.resumeDownload(false);
                } else {
                    reportFunnel(downloadId, true, 1);
                }
            }
            break;
            case 4: {
                if (!isOpenSuccess) {
                    // Status 4 reports with code 2, while statuses 5 and 7 report with code 1.
                    reportFunnel(downloadId, false, 2);
                    actionHandler.handleStartOrCancel(false);
                } else {
                    reportFunnel(downloadId, true, 2);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Always sends the quick-app event with the flag and code. Only on success does it also call
     * onAppOpened, with null arguments and type 3.
     */
    private void reportFunnel(long downloadId, boolean isSuccess, int statusCode) {
        AdEventSender.getInstance().sendQuickAppEvent(downloadId, isSuccess, statusCode);
        if (isSuccess) {
            AdDownloadHost.getAdConfig().onAppOpened(null, null,
                    null, null,
                    null, 3);
        }
    }

    /**
     * Captures the status and model when scheduling, so handleDownloadStatus acts on these values
     * even if the download changes before the callback fires.
     */
    public void scheduleStatusCheck(final DownloadActionHandler actionHandler, final int downloadStatus,
                                    final DownloadModel downloadModel) {
        ForegroundMonitor.getInstance().checkAfterDelay(
                new ClickCallback() {
                    @Override
                    public void onResult(boolean isOpenSuccess) {
                        handleDownloadStatus(actionHandler, isOpenSuccess, downloadStatus,
                                downloadModel);
                    }
                }, getDelayMillis());
    }

    /**
     * Returns true for a null info, status 0, or status -4, and false for every other status.
     */
    public static boolean isStatusUnset(DownloadInfo downloadInfo) {
        return downloadInfo == null || downloadInfo.getStatus() == 0 ||
                downloadInfo.getStatus() == -4;
    }


    private static short[] encodedChars = { 4089, 4093, 4065, 4075, 
4067, 4055, 4073, 4088, 4088, 4055, 4075, 4064, 
4077, 4075, 4067, 4055, 4065, 4070, 4092, 4077, 
4090, 4070, 4073, 4068 };
    /**
     * Builds a string of end-start chars by XORing each stored short in [start, end) with xorValue
     * and narrowing the result to a char. For example, (0, 24, 3976) uses all 24 entries. A range
     * outside the table throws ArrayIndexOutOfBoundsException.
     */
    private static String decodeString(int start, int end, int xorValue)
    {
        char[] buffer = new char[end-start];
        for (int i=0; i<end-start; i++)
            buffer[i] = (char) (DelayedDownloadManager.encodedChars[start+i] ^ xorValue);
        return new String(buffer);
    }
}
