// Stand-in for the ad SDK's download engine (not in the first commit): keeps the task records and
// their listeners and carries out pause, resume and cancel on the records. It moves no bytes: a
// task stays at whatever progress it is given.
package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;
import android.text.TextUtils;

import com.ss.android.socialbase.downloader.constants.DownloadStatus;
import com.ss.android.socialbase.downloader.depend.IDownloadFileUriProvider;
import com.ss.android.socialbase.downloader.depend.IDownloadListener;
import com.ss.android.socialbase.downloader.depend.IDownloadNotificationEventListener;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Downloader {
    private static final Downloader INSTANCE = new Downloader();
    private final Map<Integer, DownloadInfo> infos = new ConcurrentHashMap<>();
    private final Map<Integer, IDownloadListener> listeners = new ConcurrentHashMap<>();
    private final Map<Integer, IDownloadNotificationEventListener> notificationListeners = new ConcurrentHashMap<>();
    private IReserveWifiStatusListener reserveWifiStatusListener;

    public static Downloader getInstance(Context context) {
        DownloadComponentManager.setAppContext(context);
        return INSTANCE;
    }

    /** Registers the task (pending when new) and returns its id. */
    public int addTask(DownloadInfo info, IDownloadListener listener) {
        if (info.getStatus() == 0) {
            info.setStatus(1);
        }
        infos.put(info.getId(), info);
        setMainThreadListener(info.getId(), listener);
        notifyStatus(info);
        return info.getId();
    }

    public void updateDownloadInfo(DownloadInfo info) {
        infos.put(info.getId(), info);
    }

    public DownloadInfo getDownloadInfo(int id) {
        return infos.get(id);
    }

    public DownloadInfo getDownloadInfo(String url, String savePath) {
        for (DownloadInfo info : infos.values()) {
            if (TextUtils.equals(url, info.getUrl()) && (savePath == null || savePath.equals(info.getSavePath()))) {
                return info;
            }
        }
        return null;
    }

    public int getDownloadId(String url, String savePath) {
        DownloadInfo info = getDownloadInfo(url, savePath);
        return info == null ? 0 : info.getId();
    }

    public List<DownloadInfo> getSuccessedDownloadInfosWithMimeType(String mimeType) {
        List<DownloadInfo> result = new ArrayList<>();
        for (DownloadInfo info : infos.values()) {
            if (info.getStatus() == -3 && TextUtils.equals(mimeType, info.getMimeType())) {
                result.add(info);
            }
        }
        return result;
    }

    public boolean isDownloadSuccessAndFileNotExist(DownloadInfo info) {
        return info != null && info.getStatus() == -3 && (info.getTargetFilePath() == null || !new File(info.getTargetFilePath()).exists());
    }

    /** A live task (under way, paused or failed) can go on. */
    public boolean canResume(int id) {
        DownloadInfo info = infos.get(id);
        return info != null && (DownloadStatus.isDownloading(info.getStatus()) || isStopped(info));
    }

    public void pause(int id) {
        setStatus(id, -2);
    }

    /** A paused or failed task runs again. */
    public void resume(int id) {
        if (isStopped(infos.get(id))) {
            setStatus(id, 1);
        }
    }

    private static boolean isStopped(DownloadInfo info) {
        return info != null && (info.getStatus() == -2 || info.getStatus() == -1);
    }

    public void cancel(int id) {
        cancel(id, false);
    }

    /** Drops the task, and its file when asked. */
    public void cancel(int id, boolean deleteFile) {
        DownloadInfo info = infos.remove(id);
        listeners.remove(id);
        if (info != null) {
            if (deleteFile && info.getTargetFilePath() != null) {
                new File(info.getTargetFilePath()).delete();
            }
            info.setStatus(-4);
        }
    }

    public void clearDownloadData(int id) {
        infos.remove(id);
        listeners.remove(id);
    }

    public void setMainThreadListener(int id, IDownloadListener listener) {
        if (listener != null) {
            listeners.put(id, listener);
        }
    }

    public void setMainThreadListener(int id, IDownloadListener listener, boolean notify) {
        setMainThreadListener(id, listener);
        if (notify && infos.get(id) != null) {
            notifyStatus(infos.get(id));
        }
    }

    public void removeTaskMainListener(int id) {
        listeners.remove(id);
    }

    public IDownloadNotificationEventListener getDownloadNotificationEventListener(int id) {
        return notificationListeners.get(id);
    }

    public void setDownloadNotificationEventListener(int id, IDownloadNotificationEventListener listener) {
        notificationListeners.put(id, listener);
    }

    public IReserveWifiStatusListener getReserveWifiStatusListener() {
        return reserveWifiStatusListener;
    }

    public void setReserveWifiStatusListener(IReserveWifiStatusListener listener) {
        reserveWifiStatusListener = listener;
    }

    public IDownloadFileUriProvider getDownloadFileUriProvider(int id) {
        return null;
    }

    private void setStatus(int id, int status) {
        DownloadInfo info = infos.get(id);
        if (info != null) {
            info.setStatus(status);
            notifyStatus(info);
        }
    }

    private void notifyStatus(DownloadInfo info) {
        IDownloadListener listener = listeners.get(info.getId());
        if (listener != null) {
            listener.onStatusChanged(info);
        }
    }
}
