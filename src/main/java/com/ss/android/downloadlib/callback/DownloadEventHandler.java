/*
 * Receives download callbacks and turns them into ad analytics events, package cleanup and
 * download checks. It keeps the application context. The status-driven callbacks look the download
 * up by id through Downloader, then find its ad record in AdDownloadRegistry, and stop silently
 * when either is missing. onDownloadEvent maps event types 1, 3, 5, 6 and 7 to different reports
 * and ignores all other types. Check and cleanup decisions go to AdDownloadHost's download checker
 * and DownloadDataCleaner, and all label strings come from one shared table sliced by index range.
 */
package com.ss.android.downloadlib.callback;

import android.content.Context;

import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.AdEventHelper;
import com.ss.android.downloadlib.DownloadTaskManager;
import com.ss.android.downloadlib.addownload.AdDownloadHandler;
import com.ss.android.downloadlib.addownload.AdDownloadHost;
import com.ss.android.downloadlib.addownload.DownloadDataCleaner;
import com.ss.android.downloadlib.addownload.model.AdDownloadRegistry;
import com.ss.android.downloadlib.event.AdEventSender;
import com.ss.android.socialbase.appdownloader.depend.DownloadCallback;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.setting.DownloadSetting;

import org.json.JSONObject;

public class DownloadEventHandler implements DownloadCallback {
    // XOR-encoded string constants, decoded by decodeString
    private static short[] ENCODED_STRINGS = {3331, 3336, 3344, 3337, 3339, 3336, 3334, 3331, 3384, 3337, 3336, 3347,
            3342, 3329, 3342, 3332, 3334, 3347, 3342, 3336, 3337, 1692, 1687, 1679, 1686, 1684, 1687, 1689, 1692, 1703,
            1686, 1687, 1676, 1681, 1694, 1681, 1691, 1689, 1676, 1681, 1687, 1686, 1703, 1691, 1684, 1681, 1691, 1683,
            9267, 9272, 9248, 9273, 9275, 9272, 9270, 9267, 9224, 9273, 9272, 9251, 9278, 9265, 9278, 9268, 9270, 9251,
            9278, 9272, 9273, 9224, 9268, 9272, 9273, 9251, 9278, 9273, 9250, 9266, 4795, 4784, 4776, 4785, 4787, 4784,
            4798, 4795, 4736, 4785, 4784, 4779, 4790, 4793, 4790, 4796, 4798, 4779, 4790, 4784, 4785, 4736, 4783, 4798,
            4778, 4780, 4794, 485, 494, 502, 495, 493, 494, 480, 485, 478, 495, 494, 501, 488, 487, 488, 482, 480, 501,
            488, 494, 495, 478, 488, 495, 498, 501, 480, 493, 493, 7823, 7838, 7838, 7810, 7815, 7821, 7823, 7834, 7815,
            7809, 7808, 7873, 7832, 7808, 7818, 7872, 7823, 7808, 7818, 7836, 7809, 7815, 7818, 7872, 7838, 7823, 7821,
            7813, 7823, 7817, 7819, 7875, 7823, 7836, 7821, 7814, 7815, 7832, 7819, 487, 496, 485, 506, 487, 481, 458,
            497, 506, 482, 507, 505, 506, 500, 497, 458, 502, 500, 507, 502, 496, 505};
    /**
     * Holds the application context, so the handler does not keep an Activity alive. The callbacks
     * that need it return early if it is null.
     */
    private Context appContext;

    public DownloadEventHandler(Context context) {
        // A null context throws NullPointerException here.
        this.appContext = context.getApplicationContext();
    }

    @Override
    public void handleAction(Context context, String str) {
        // The context argument is ignored; only the action string is forwarded.
        AdEventHelper.getInstance().handleAction(str);
    }

    @Override
    public void onPackageResolved(int downloadId, int type, String text, String packageName, String extra) {
        if (this.appContext == null) {
            return;
        }
        DownloadInfo downloadInfo = Downloader.getInstance(this.appContext).getDownloadInfo(downloadId);
        // Acts only on a known download whose stored status is -3. The package name is written
        // first so the cleaner works with the resolved name.
        if (downloadInfo != null && downloadInfo.getStatus() == -3) {
            downloadInfo.setPackageName(packageName);
            DownloadDataCleaner.getInstance().cleanDownloadData(this.appContext, downloadInfo);
        }
    }

    @Override
    public void onDownloadEvent(int downloadId, int eventType, String text, int code, long value) {
        if (this.appContext == null) {
            return;
        }
        DownloadInfo downloadInfo = Downloader.getInstance(this.appContext).getDownloadInfo(downloadId);
        // Status 0 and unknown ids produce no event.
        if (downloadInfo != null && downloadInfo.getStatus() != 0) {
            DownloadAdInfo adInfo = AdDownloadRegistry.getInstance().getAdInfo(downloadInfo);
            // Downloads without a registered ad record are not reported.
            if (adInfo == null) {
                return;
            }
            if (eventType == 1) {
                AdEventHelper.reportDownload(downloadInfo, adInfo);
                String mimeType = downloadInfo.getMimeType();
                // equals is called on the decoded constant, so a null MIME type simply fails to
                // match. On a match, the ad handler also receives the current time plus the ad id,
                // click tag, title, package name and log extra.
                if (decodeString(134, 173, 7918).equals(mimeType)) {
                    AdDownloadHandler.getInstance().onDownloadEvent(downloadInfo, adInfo.getAdId(), System.currentTimeMillis(), adInfo.getClickButtonTag(), downloadInfo.getTitle(), adInfo.getPackageName(), adInfo.getLogExtra());
                }
            } else if (eventType != 3) {
                if (eventType != 5) {
                    if (eventType != 6) {
                        if (eventType == 7) {
                            AdEventSender.getInstance().sendLabelEvent(decodeString(0, 21, 3431), decodeString(21, 48, 1784), adInfo);
                        }
                    } else {
                        AdEventSender.getInstance().sendLabelEvent(decodeString(0, 21, 3431), decodeString(48, 78, 9303), adInfo);
                    }
                } else {
                    AdEventSender.getInstance().sendLabelEvent(decodeString(0, 21, 3431), decodeString(78, 105, 4831), adInfo);
                }
            } else {
                // Type 3 is the only case that attaches a JSON object, which putDownloadInfo fills
                // with the download's info.
                AdEventSender.getInstance().sendLabelEventWithJson(decodeString(0, 21, 3431), decodeString(105, 134, 385), AdEventHelper.putDownloadInfo(new JSONObject(), downloadInfo), adInfo);
            }
        }
    }

    @Override
    public boolean checkDownload(int downloadId, boolean flag) {
        // downloadId is not used. The result is whatever the host checker returns for flag, or
        // false when no checker is registered.
        if (AdDownloadHost.getDownloadChecker() != null) {
            return AdDownloadHost.getDownloadChecker().check(flag);
        }
        return false;
    }

    @Override
    public void onDownloadError(DownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            return;
        }
        // The task manager sees the failed download before any event is sent.
        DownloadTaskManager.getInstance().handleDownloadInfo(downloadInfo);
        BaseException baseException = new BaseException(1012, "");
        // This per-download setting defaults to 1, so a missing value sends the status event and
        // any other value sends the failed-download event. Both carry error code 1012 with an
        // empty message.
        if (DownloadSetting.obtain(downloadInfo.getId()).optInt(decodeString(173, 195, 405), 1) == 1) {
            AdEventSender.getInstance().sendDownloadStatusEvent(downloadInfo, baseException);
        } else {
            AdEventSender.getInstance().sendDownloadFailedEvent(downloadInfo, baseException);
        }
    }

    @Override
    public boolean isDataCleanEnabled() {
        return DownloadDataCleaner.getInstance().isCleanEnabled();
    }

    /**
     * Same XOR decoder as the other callbacks: end - start characters from ENCODED_STRINGS, each
     * entry XOR-ed with key.
     */
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED_STRINGS[start + index] ^ key);
        }
        return new String(chars);
    }
}
