/*
 * Shows a confirmation dialog for an ad download whose total size is within a configured limit,
 * and reports which button the user chose. showIfEligible finds the download record and scales its
 * current byte count. It stops unless the total fits under a per-download megabyte setting. The
 * message shows the bytes still left to download. A cancel/confirm listener and an optional delete
 * wrapper are stored in static fields that the getters return; each one clears the stored listener
 * and sends an event before acting.
 */
package com.ss.android.downloadlib.addownload.chain;

import android.text.TextUtils;

import com.ss.android.downloadad.api.model.AdEventTarget;
import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.DownloadRequestManager;
import com.ss.android.downloadlib.activity.TTDelegateActivity;
import com.ss.android.downloadlib.addownload.AdDownloadHost;
import com.ss.android.downloadlib.addownload.DownloadProgressScaler;
import com.ss.android.downloadlib.addownload.callback.DeleteCallback;
import com.ss.android.downloadlib.addownload.callback.WifiReserveListener;
import com.ss.android.downloadlib.event.AdEventSender;
import com.ss.android.downloadlib.jump.DownloadSettingHelper;
import com.ss.android.downloadlib.jump.JsonUtils;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.setting.DownloadSetting;

import org.json.JSONException;
import org.json.JSONObject;

public class SizeThresholdPrompt implements PromptStrategy {
    /**
     * The static fields are shared by all instances and hold only the handlers of the most recent
     * eligible prompt.
     */
    private static DeleteCallback deleteCallback;
    private static WifiReserveListener dialogCallback;
    private static short[] encoded = {};

    public static DeleteCallback getDeleteCallback() {
        return deleteCallback;
    }

    public static WifiReserveListener getDialogCallback() {
        return dialogCallback;
    }

    public static void setDeleteCallback(DeleteCallback deleteCallback2) {
        deleteCallback = deleteCallback2;
    }

    @Override // com.ss.android.downloadlib.addownload.chain.PromptStrategy
    public boolean showIfEligible(final DownloadAdInfo adInfo, int clickAction, final ReserveCallback reserveCallback, final DeleteCallback deleteCallback2) {
        if (adInfo == null || !isPromptEnabled(adInfo)) {
            return false;
        }
        // The download is found by URL when the ad has one; otherwise it is found by the ad's id.
        DownloadInfo downloadInfo = null;
        if (!TextUtils.isEmpty(adInfo.getDownloadUrl())) {
            downloadInfo = DownloadRequestManager.getInstance(AdDownloadHost.getContext()).getDownloadInfo(adInfo.getDownloadUrl(), null, true);
        } else {
            DownloadRequestManager requestManager = DownloadRequestManager.getInstance(AdDownloadHost.getContext());
            downloadInfo = requestManager.getDownloadInfoById(adInfo.getId());
        }
        if (downloadInfo == null) {
            return false;
        }
        // Only the current byte count goes through the scaler; the total is used as recorded.
        final long scaleBytes = DownloadProgressScaler.scaleBytes(downloadInfo.getId(), downloadInfo.getCurBytes(), downloadInfo.getTotalBytes());
        long totalBytes = downloadInfo.getTotalBytes();
        // Example with the default limit of 100: a total of 104,857,600 bytes passes, but one byte
        // more returns false, so only downloads no larger than the limit are prompted. A zero or
        // unknown total also returns false.
        if (scaleBytes < 0 || totalBytes <= 0 || totalBytes > getSizeThresholdBytes(adInfo.getDownloadId())) {
            return false;
        }
        // The size is in whole megabytes, truncated: 5,000,000 scaled bytes gives 4.
        final int curSizeMb = (int) (scaleBytes / 1048576);
        dialogCallback = new WifiReserveListener() {
            private static short[] encoded = {};

            @Override // com.ss.android.downloadlib.addownload.callback.WifiReserveListener
            public void onCancel() {
                SizeThresholdPrompt.dialogCallback = null;
                SizeThresholdPrompt.this.sendPromptEvent(curSizeMb, curSizeMb, adInfo, decode(0, 15, 2546), decode(15, 22, 873));
            }

            @Override // com.ss.android.downloadlib.addownload.callback.WifiReserveListener
            public void onConfirm() {
                SizeThresholdPrompt.dialogCallback = null;
                SizeThresholdPrompt.this.sendPromptEvent(curSizeMb, curSizeMb, adInfo, decode(22, 37, 3940), decode(37, 43, 6510));
                // Only confirming passes the ad on to the reserve callback; cancelling only
                // reports.
                reserveCallback.onResult(adInfo);
            }

            private static String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encoded[start + index] ^ key);
                }
                return new String(chars);
            }
        };
        // Example: a total of 10,485,760 and a scaled current count of 4,194,304 leave 6,291,456
        // bytes. That amount is formatted into the message's single slot.
        String format = String.format(decode(172, 196, 721), JsonUtils.formatBytes(totalBytes - scaleBytes));
        // With no delete callback, the static delete handler keeps whatever value it had before.
        if (deleteCallback2 != null) {
            setDeleteCallback(new DeleteCallback() {
                private static short[] encoded = {};

                @Override // com.ss.android.downloadlib.addownload.callback.DeleteCallback
                public void delete() {
                    SizeThresholdPrompt.dialogCallback = null;
                    // Reports the delete outcome with the same size fields, then hands over to the
                    // caller's delete callback.
                    SizeThresholdPrompt.this.sendPromptEvent(curSizeMb, curSizeMb, adInfo, decode(0, 15, -26241), decode(15, 21, -25325));
                    deleteCallback2.delete();
                }

                private static String decode(int start, int end, int key) {
                    char[] chars = new char[end - start];
                    for (int index = 0; index < end - start; index++) {
                        chars[index] = (char) (encoded[start + index] ^ key);
                    }
                    return new String(chars);
                }
            });
        }
        // The dialog opens only after the listeners are stored. Returning true signals that a
        // prompt was shown.
        TTDelegateActivity.startDialogWithTextsFour(adInfo, format, decode(196, 198, 8703), decode(198, 200, 9915), decode(200, 202, 8404));
        return true;
    }

    private int getSizeThresholdBytes(int id) {
        // The setting is in megabytes and defaults to 100. It is converted to bytes with int
        // arithmetic, so the product fits in an int only for settings up to 2047.
        int optInt = DownloadSetting.obtain(id).optInt(decode(0, 30, 7994), 100);
        return optInt * 1024 * 1024;
    }

    private boolean isPromptEnabled(AdEventTarget adTarget) {
        // Two conditions must both hold: the ad-level setting equals 1 (it defaults to 0), and the
        // target is an ad.
        return DownloadSettingHelper.getSettingForAd(adTarget).optInt(decode(133, 172, 9102), 0) == 1 && adTarget.isAd();
    }

    /**
     * Every caller in this class passes the same megabyte value for both size arguments. If a
     * JSONException occurs, it is printed and the event is still sent.
     */
    private void sendPromptEvent(int showSizeMb, int downSizeMb, final DownloadAdInfo adInfo, String action, String result) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.putOpt(decode(30, 49, 8398), action);
            jSONObject.putOpt(decode(49, 70, 6206), result);
            jSONObject.putOpt(decode(70, 92, 2215), Integer.valueOf(showSizeMb));
            jSONObject.putOpt(decode(92, 112, 3279), Integer.valueOf(downSizeMb));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AdEventSender.getInstance().sendEventWithLabel(decode(112, 133, 8227), jSONObject, adInfo);
    }

    // Decodes an XOR-masked slice of the encoded table.
    private static String decode(int start, int end, int key) {
        // The slice runs from start (inclusive) to end (exclusive). Each combined value is
        // narrowed to a 16-bit char.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }
}
