/*
 * Shows a confirmation dialog for an ad download based on how far it has got, and reports which
 * button the user chose. showIfEligible looks up the download record and turns its bytes into a
 * scaled percentage and a whole-megabyte size. It then picks one of two messages, depending on
 * whether that percentage is above a per-download threshold. Before opening the dialog it stores a
 * cancel/confirm listener, and optionally a delete wrapper, in static fields that the getters
 * return. Each handler clears the stored listener and sends an event tagged with its own action
 * and result before it does anything else.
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

public class ProgressThresholdPrompt implements PromptStrategy {
    /**
     * Both callbacks are static, so they hold only the handlers of the most recent eligible
     * prompt, across all instances.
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
        final long curBytes = downloadInfo.getCurBytes();
        long totalBytes = downloadInfo.getTotalBytes();
        // A negative current count, or a total that is zero or unknown, stops here. This also
        // keeps the percentage division below from dividing by zero.
        if (curBytes < 0 || totalBytes <= 0) {
            return false;
        }
        // The raw percentage uses integer division and then goes through the scaler for this
        // download. Example: 62,914,560 of 104,857,600 bytes gives 60, and curSizeMb is 62,914,560
        // / 1,048,576 = 60. If the scaler returns 60, that is above the default threshold of 50.
        final int scaleProgress = DownloadProgressScaler.scaleProgress(downloadInfo.getId(), (int) ((curBytes * 100) / totalBytes));
        final int curSizeMb = (int) (curBytes / 1048576);
        boolean overThreshold = scaleProgress > getPercentThreshold(adInfo.getDownloadId());
        // The listener captures this call's progress and size, so the reported event matches the
        // dialog the user saw. Each outcome nulls the static field first, so the getter returns
        // null once the user has answered.
        dialogCallback = new WifiReserveListener() {
            private static short[] encoded = {};

            @Override // com.ss.android.downloadlib.addownload.callback.WifiReserveListener
            public void onCancel() {
                ProgressThresholdPrompt.dialogCallback = null;
                ProgressThresholdPrompt.this.sendPromptEvent(scaleProgress, curSizeMb, curSizeMb, adInfo, decode(0, 23, 6128), decode(23, 30, 3709));
            }

            @Override // com.ss.android.downloadlib.addownload.callback.WifiReserveListener
            public void onConfirm() {
                ProgressThresholdPrompt.dialogCallback = null;
                ProgressThresholdPrompt.this.sendPromptEvent(scaleProgress, curSizeMb, curSizeMb, adInfo, decode(30, 53, 9794), decode(53, 59, 659));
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
        // The displayed size also goes through the scaler. The above-threshold message takes that
        // size plus the unscaled remaining bytes, while the other message takes only the displayed
        // size.
        String scaledSize = JsonUtils.formatBytes(DownloadProgressScaler.scaleBytes(adInfo.getDownloadId(), curBytes, totalBytes));
        String format = overThreshold ? String.format(decode(215, 240, 5335), scaledSize, JsonUtils.formatBytes(totalBytes - curBytes)) : String.format(decode(240, 263, 1845), scaledSize);
        // With no delete callback, the static delete handler keeps whatever value it had before.
        if (deleteCallback2 != null) {
            setDeleteCallback(new DeleteCallback() {
                private static short[] encoded = {};

                @Override // com.ss.android.downloadlib.addownload.callback.DeleteCallback
                public void delete() {
                    ProgressThresholdPrompt.dialogCallback = null;
                    // Reports the same progress and size fields as the other outcomes, with its
                    // own action and result strings, and then hands over to the caller's delete
                    // callback.
                    ProgressThresholdPrompt.this.sendPromptEvent(scaleProgress, curSizeMb, curSizeMb, adInfo, decode(0, 23, -28505), decode(23, 29, -25524));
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
        TTDelegateActivity.startDialogWithTextsFull(adInfo, format, decode(263, 265, 8157), decode(265, 267, 9617), decode(267, 269, 8769));
        return true;
    }

    private int getPercentThreshold(int id) {
        // The threshold is a percentage that defaults to 50. Because the check above is strictly
        // greater than, a scaled progress of exactly 50 gets the lower message.
        return DownloadSetting.obtain(id).optInt(decode(0, 44, 9000), 50);
    }

    private boolean isPromptEnabled(AdEventTarget adTarget) {
        // Two conditions must both hold: the ad-level setting equals 1 (it defaults to 0), and the
        // target is an ad.
        return DownloadSettingHelper.getSettingForAd(adTarget).optInt(decode(163, 215, 8038), 0) == 1 && adTarget.isAd();
    }

    /**
     * Every caller in this class passes the same megabyte value for both size arguments. If a
     * JSONException occurs, it is printed and the event is still sent with whatever fields were
     * added.
     */
    private void sendPromptEvent(int progress, int showSizeMb, int downSizeMb, final DownloadAdInfo adInfo, String action, String result) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.putOpt(decode(44, 63, 1831), action);
            jSONObject.putOpt(decode(63, 84, 4003), result);
            jSONObject.putOpt(decode(84, 100, 3704), Integer.valueOf(progress));
            jSONObject.putOpt(decode(100, 122, 5756), Integer.valueOf(showSizeMb));
            jSONObject.putOpt(decode(122, 142, 6422), Integer.valueOf(downSizeMb));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AdEventSender.getInstance().sendEventWithLabel(decode(142, 163, 4644), jSONObject, adInfo);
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
