// Stand-in for the ad SDK's per-download status helper (not in the first commit): the part of a
// download handler that starts the task in the downloader, reports clicks and passes status to the
// listeners.
package com.ss.android.downloadlib.addownload;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;

import com.ss.android.download.api.config.PermissionCallback;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.download.api.download.DownloadStatusChangeListener;
import com.ss.android.download.api.model.DownloadShortInfo;
import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.addownload.model.AdDownloadRegistry;
import com.ss.android.downloadlib.addownload.model.AdDownloadEntry;
import com.ss.android.downloadlib.event.AdEventSender;
import com.ss.android.downloadlib.jump.JsonUtils;
import com.ss.android.downloadlib.jump.MainThreadHandler;
import com.ss.android.downloadlib.utils.PermissionUtils;
import com.ss.android.socialbase.downloader.depend.IDownloadListener;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.io.File;
import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DownloadStatusHelper {
    private long downloadId;
    /** The entry a compliance report and its jump are about. */
    public AdDownloadEntry complianceInfo;

    public DownloadStatusHelper(DownloadActionHandler handler) {
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
        complianceInfo = AdDownloadRegistry.getInstance().getEntry(downloadId);
    }

    /** The listeners behind the strong, weak or soft references the handler keeps. */
    public static List<DownloadStatusChangeListener> getListeners(Map<Integer, Object> listeners) {
        List<DownloadStatusChangeListener> result = new ArrayList<>();
        for (Object value : listeners.values()) {
            if (value instanceof Reference) {
                value = ((Reference<?>) value).get();
            }
            if (value instanceof DownloadStatusChangeListener) {
                result.add((DownloadStatusChangeListener) value);
            }
        }
        return result;
    }

    public String getDefaultFilePath() {
        Context context = AdDownloadHost.getContext();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }

    /** A finished download is opened rather than downloaded again. */
    public boolean shouldDownload(DownloadInfo info) {
        return info == null || info.getStatus() != -3;
    }

    /** After a start the item is opened too when a download record was already there. */
    public boolean shouldPerformItemClick(boolean hasActiveDownload) {
        return hasActiveDownload;
    }

    public boolean needsComplianceReport(int action, DownloadModel model) {
        return model != null && model.isAd() && AdDownloadHost.getSettings().optInt("compliance_report") == 1;
    }

    /** Opens the model's deep link when it has one. */
    public boolean handleMarketJump(Context context, int action, boolean isDefaultScene) {
        DownloadModel model = AdDownloadRegistry.getInstance().getDownloadModel(downloadId);
        if (model == null || model.getDeepLink() == null || TextUtils.isEmpty(model.getDeepLink().getOpenUrl())) {
            return false;
        }
        return JsonUtils.tryStartActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(model.getDeepLink().getOpenUrl())));
    }

    public void requestPermission(PermissionCallback callback) {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        Activity activity = AdDownloadHost.getCurrentActivity();
        if (Build.VERSION.SDK_INT >= 29 || PermissionUtils.hasPermission(permission)) {
            callback.onGranted();
        } else if (activity != null) {
            AdDownloadHost.getPermissionChecker().requestPermissions(activity, new String[]{permission}, callback);
        } else {
            callback.onDenied(permission);
        }
    }

    /** Registers the model's task with the downloader; returns its id, or 0 when it can't. */
    public int startDownload(Context context, IDownloadListener listener) {
        AdDownloadEntry entry = AdDownloadRegistry.getInstance().getEntry(downloadId);
        DownloadModel model = entry.model;
        if (model == null || TextUtils.isEmpty(model.getDownloadUrl())) {
            return 0;
        }
        String savePath = TextUtils.isEmpty(model.getFilePath()) ? getDefaultFilePath() : model.getFilePath();
        DownloadInfo info = new DownloadInfo.Builder(model.getDownloadUrl())
                .name(model.getName())
                .title(model.getName())
                .savePath(savePath)
                .packageName(model.getPackageName())
                .mimeType(model.getMimeType())
                .onlyWifi(model.isNeedWifi())
                .build();
        int id = Downloader.getInstance(context).addTask(info, listener);
        DownloadAdInfo adInfo = entry.adInfo;
        if (adInfo == null && entry.eventConfig != null && entry.controller != null) {
            adInfo = new DownloadAdInfo(model, entry.eventConfig, entry.controller);
            AdDownloadRegistry.getInstance().save(adInfo);
        }
        if (adInfo != null) {
            adInfo.setDownloadId(id);
        }
        return id;
    }

    /** Resumes the task again when it is waiting. */
    public void handleAutoResume() {
        DownloadAdInfo adInfo = AdDownloadRegistry.getInstance().getAdInfo(downloadId);
        if (adInfo != null && Downloader.getInstance(AdDownloadHost.getContext()).canResume(adInfo.getDownloadId())) {
            Downloader.getInstance(AdDownloadHost.getContext()).resume(adInfo.getDownloadId());
        }
    }

    public void handleDefaultListener(DownloadInfo info) {
    }

    /** Reports a click on a known download: continue, pause or install by its status. */
    public void onDownloadClick(DownloadInfo info, boolean startClick) {
        if (!startClick) {
            return;
        }
        int type;
        if (info == null) {
            type = 2;
        } else if (info.getStatus() == -2 || info.getStatus() == -1) {
            type = 4;
        } else if (info.getStatus() == -3) {
            type = 5;
        } else {
            type = 3;
        }
        AdEventSender.getInstance().sendActionEvent(downloadId, type, info);
    }

    public void onInfoLoaded(DownloadInfo info) {
        DownloadAdInfo adInfo = AdDownloadRegistry.getInstance().getAdInfo(downloadId);
        if (info != null && adInfo != null) {
            adInfo.setDownloadId(info.getId());
        }
    }

    public void release(DownloadInfo info) {
        complianceInfo = null;
    }

    public void handleStatusMessage(Message msg, DownloadShortInfo shortInfo, Map<Integer, Object> listeners) {
        updateStatus((DownloadInfo) msg.obj, shortInfo, getListeners(listeners));
    }

    /** Copies the record into the snapshot and tells the listeners: finished, or idle. */
    public void updateStatus(DownloadInfo info, DownloadShortInfo shortInfo, List<DownloadStatusChangeListener> listeners) {
        if (info == null) {
            for (DownloadStatusChangeListener listener : listeners) {
                listener.onIdle();
            }
            return;
        }
        shortInfo.id = info.getId();
        shortInfo.status = info.getStatus();
        shortInfo.currentBytes = info.getCurBytes();
        shortInfo.totalBytes = info.getTotalBytes();
        for (DownloadStatusChangeListener listener : listeners) {
            if (info.getStatus() == -3) {
                listener.onInstalled(shortInfo);
            } else if (info.getStatus() == 0 || info.getStatus() == -4) {
                listener.onIdle();
            }
        }
    }

    /** Passes the downloader's status changes to the handler's main-thread queue. */
    public static class HandlerListener implements IDownloadListener {
        private final MainThreadHandler handler;

        public HandlerListener(MainThreadHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onStatusChanged(DownloadInfo info) {
            handler.sendMessage(handler.obtainMessage(3, info));
        }
    }
}
