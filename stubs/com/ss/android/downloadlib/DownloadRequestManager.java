// Stand-in for the ad SDK's download request entry (not in the first commit): binds a model to its
// download handler, passes button clicks to it and looks up task records.
package com.ss.android.downloadlib;

import android.content.Context;
import android.text.TextUtils;

import com.ss.android.download.api.config.IDownloadButtonClickListener;
import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.download.api.download.DownloadStatusChangeListener;
import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.addownload.AdDownloadHost;
import com.ss.android.downloadlib.addownload.DownloadActionHandler;
import com.ss.android.downloadlib.addownload.model.AdDownloadRegistry;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

public class DownloadRequestManager {
    private static final DownloadRequestManager INSTANCE = new DownloadRequestManager();

    public static DownloadRequestManager getInstance(Context context) {
        AdDownloadHost.setContext(context);
        return INSTANCE;
    }

    /** Binds the model and the listener (under its key) to the model's handler, started on first bind. */
    public DownloadActionHandler bind(Context context, int key, DownloadStatusChangeListener listener, DownloadModel model) {
        DownloadActionHandler handler = DownloadTaskManager.getInstance().findHandler(model.getDownloadUrl());
        if (handler == null) {
            handler = new DownloadActionHandler();
            DownloadTaskManager.getInstance().putHandler(model.getDownloadUrl(), handler);
        }
        handler.setContext(context).setStatusListener(key, listener).setDownloadModel(model).start();
        return handler;
    }

    /** Removes the listener; the handler goes when it has none left. */
    public void unbind(String url, int key) {
        DownloadActionHandler handler = DownloadTaskManager.getInstance().findHandler(url);
        if (handler != null && handler.removeStatusListener(key)) {
            DownloadTaskManager.getInstance().removeHandler(url);
        }
    }

    public void performButtonClick(String url, long id, int action, DownloadEventConfig eventConfig, DownloadController controller) {
        performButtonClick(url, id, action, eventConfig, controller, null);
    }

    /** Hands a click (1 resume, 2 start or cancel) to the download's handler, made from the registered model when unbound. */
    public void performButtonClick(String url, long id, int action, DownloadEventConfig eventConfig, DownloadController controller, IDownloadButtonClickListener listener) {
        DownloadActionHandler handler = DownloadTaskManager.getInstance().findHandler(url);
        if (handler == null) {
            DownloadModel model = AdDownloadRegistry.getInstance().getDownloadModel(id);
            if (model == null) {
                return;
            }
            handler = new DownloadActionHandler();
            DownloadTaskManager.getInstance().putHandler(url, handler);
            handler.setContext(AdDownloadHost.getContext()).setDownloadModel(model);
        }
        handler.setEventConfig(eventConfig).setDownloadController(controller).setButtonClickListener(listener);
        handler.handleComplianceAction(action);
    }

    public DownloadInfo getDownloadInfo(String url, String savePath, boolean onlyAd) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return Downloader.getInstance(AdDownloadHost.getContext()).getDownloadInfo(url, savePath);
    }

    public DownloadInfo findDownloadInfo(String url, String savePath, boolean onlyAd) {
        return getDownloadInfo(url, savePath, onlyAd);
    }

    public DownloadInfo getDownloadInfoByAdId(long adId) {
        DownloadAdInfo adInfo = AdDownloadRegistry.getInstance().getAdInfo(adId);
        if (adInfo == null) {
            return null;
        }
        DownloadInfo info = Downloader.getInstance(AdDownloadHost.getContext()).getDownloadInfo(adInfo.getDownloadId());
        return info != null ? info : getDownloadInfo(adInfo.getDownloadUrl(), null, true);
    }

    public DownloadInfo findDownloadInfoById(long adId) {
        return getDownloadInfoByAdId(adId);
    }

    public DownloadInfo getDownloadInfoById(long adId) {
        return getDownloadInfoByAdId(adId);
    }
}
