// Stand-in for the ad SDK's download-manager interface (not in the first commit).
package com.ss.android.downloadad.api;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;

import com.ss.android.download.api.config.IDownloadButtonClickListener;
import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.download.api.download.DownloadStatusChangeListener;

public interface IAdDownloadManager {
    Dialog showDownloadDialog(Context context, String url, boolean isNeedShowComplianceDialog, DownloadModel model, DownloadEventConfig eventConfig, DownloadController controller, DownloadStatusChangeListener listener, int linkMode);

    Dialog showDownloadDialog(Context context, String url, boolean isNeedShowComplianceDialog, DownloadModel model, DownloadEventConfig eventConfig, DownloadController controller, DownloadStatusChangeListener listener, int linkMode, IDownloadButtonClickListener buttonClickListener);

    boolean bindDownload(Context context, long id, String url, DownloadStatusChangeListener listener, int linkMode);

    boolean unbindDownload(long id, int linkMode);

    boolean hasDownloadModel(long id);

    boolean tryOpenMarket(Context context, Uri uri, DownloadModel model, DownloadEventConfig eventConfig, DownloadController controller);

    boolean tryOpenMarket(Context context, Uri uri, DownloadModel model, DownloadEventConfig eventConfig, DownloadController controller, IDownloadButtonClickListener buttonClickListener);
}
