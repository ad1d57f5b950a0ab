/*
 * Offers a dialog when a download's total size is at or below a megabyte limit and records the
 * user's answer as an event. handle skips a model that is already launched or not eligible, finds
 * the DownloadInfo and gets a scaled downloaded-byte count. When both that count and the total are
 * positive and the total is within the limit, it stores a new WifiReserveListener in a static
 * field. It then opens a three-text dialog showing the bytes still to download and marks the model
 * launched. As in ProgressLimitHandler, both callbacks clear the field and send an event, and only
 * onCancel returns the model through the ReserveCallback.
 */
package com.ss.android.downloadlib.addownload.chain;

import android.text.TextUtils;

import com.ss.android.downloadad.api.model.AdEventTarget;
import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.DownloadRequestManager;
import com.ss.android.downloadlib.activity.TTDelegateActivity;
import com.ss.android.downloadlib.addownload.AdDownloadHost;
import com.ss.android.downloadlib.addownload.DownloadProgressScaler;
import com.ss.android.downloadlib.addownload.callback.WifiReserveListener;
import com.ss.android.downloadlib.event.AdEventSender;
import com.ss.android.downloadlib.jump.DownloadSettingHelper;
import com.ss.android.downloadlib.jump.JsonUtils;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.setting.DownloadSetting;

import org.json.JSONException;
import org.json.JSONObject;

public class SizeLimitHandler implements DownloadHandler {
    /**
     * Holds at most one pending listener; a later prompt overwrites it.
     */
    private static WifiReserveListener listener;

    public static WifiReserveListener getListener() {
        return listener;
    }

    @Override
    public boolean handle(final DownloadAdInfo model, int i, final ReserveCallback cb) {
        if (model == null) return false;
        // The launched flag is set after a prompt is shown, so this handler prompts a model at
        // most once while the flag stays set.
        if (model.getLaunched()) return false;
        if (!isEligible(model)) return false;
        DownloadInfo downloadInfo;
        if (!TextUtils.isEmpty(model.getTaskKey())) {
            downloadInfo = DownloadRequestManager.getInstance(AdDownloadHost.getContext()).findDownloadInfo(model.getTaskKey(), null, true);
        } else {
            downloadInfo = DownloadRequestManager.getInstance(AdDownloadHost.getContext()).findDownloadInfoById(model.getAdId());
        }
        if (downloadInfo != null) {
            // max holds the byte count returned by scaleBytes, which is compared with and
            // subtracted from the unscaled total.
            long max = DownloadProgressScaler.scaleBytes(downloadInfo.getId(), downloadInfo.getCurBytes(), downloadInfo.getTotalBytes());
            long total = downloadInfo.getTotalBytes();
            // With the default limit of 104,857,600 bytes, a file of exactly 100 MB qualifies but
            // one of 101 MB does not. An unknown total of 0 never prompts.
            if (max > 0 && total > 0 && total <= getMaxBytes(model.getDownloadId())) {
                listener = new WifiReserveListener() {
                    @Override
                    public void onConfirm() {
                        listener = null;
                        JSONObject jSONObject = new JSONObject();
                        try {
                            jSONObject.putOpt(decode(0,19,3487),decode(19,27,5049));
                            jSONObject.putOpt(decode(27,48,3594),decode(48,55,3003));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Confirming only sends the event and never calls cb, so the request stays
                        // held by this handler.
                        AdEventSender.getInstance().sendEventWithLabel(decode(55,69,8716), jSONObject, model);
                    }

                    @Override
                    public void onCancel() {
                        listener = null;
                        JSONObject jSONObject = new JSONObject();
                        try {
                            jSONObject.putOpt(decode(69,88,3173),decode(88,96,9869));
                            jSONObject.putOpt(decode(96,117,8248),decode(117,123,3334));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AdEventSender.getInstance().sendEventWithLabel(decode(123,137,6188), jSONObject, model);
                        // Cancelling sends the event and then returns the model to the caller.
                        cb.onResult(model);
                    }

                    // The inner decoder uses its own table, so the indices in this block refer to
                    // the inner encodedChars.
                    private static String decode(int i, int i2, int i3) {
                        char[] cArr = new char[(i2 - i)];
                        for (int i4 = 0; i4 < i2 - i; i4++) {
                            cArr[i4] = (char) (encodedChars[i + i4] ^ i3);
                        }
                        return new String(cArr);
                    }
                    private static short[] encodedChars = {3567, 3582, 3562, 3564, 3578, 3520, 3568, 3567, 3563, 3574, 3570, 3574, 3564, 3578, 3520, 3563, 3558, 3567, 3578, 5080, 5065, 5074, 5094, 5066, 5072, 5059, 5084, 3706, 3691, 3711, 3705, 3695, 3669, 3685, 3706, 3710, 3683, 3687, 3683, 3705, 3695, 3669, 3691, 3689, 3710, 3683, 3685, 3684, 3032, 3028, 3029, 3037, 3026, 3017, 3030, 8828, 8813, 8825, 8831, 8809, 8787, 8803, 8828, 8824, 8805, 8801, 8805, 8831, 8809, 3093, 3076, 3088, 3094, 3072, 3130, 3082, 3093, 3089, 3084, 3080, 3084, 3094, 3072, 3130, 3089, 3100, 3093, 3072, 9964, 9981, 9958, 9938, 9982, 9956, 9975, 9960, 8264, 8281, 8269, 8267, 8285, 8295, 8279, 8264, 8268, 8273, 8277, 8273, 8267, 8285, 8295, 8281, 8283, 8268, 8273, 8279, 8278, 3429, 3431, 3432, 3429, 3427, 3434, 6236, 6221, 6233, 6239, 6217, 6259, 6211, 6236, 6232, 6213, 6209, 6213, 6239, 6217};
                }
                ;
                // The first text is a decoded pattern filled with the remaining bytes, formatted
                // by JsonUtils. For example, a total of 80 MB with 30 MB scaled gives 50 MB.
                TTDelegateActivity.startDialogWithTextsThree(model, String.format(decode(53, 77, 366), JsonUtils.formatBytes(total - max)), decode(77, 79, 729), decode(79, 81, 3800));
                // Set after the dialog is started, so later calls return false at the getLaunched
                // check.
                model.setLaunched(true);
                return true;
            }
        }
        return false;
    }

    // setting value is in megabytes
    private int getMaxBytes(int id) {
        // The setting is read in megabytes and converted to bytes: the default gives 100 * 1024 *
        // 1024 = 104,857,600.
        return DownloadSetting.obtain(id).optInt(decode(0, 23, 4902), 100) * 1024 * 1024;
    }

    private boolean isEligible(final AdEventTarget model) {
        // Eligibility comes from the ad-level setting and needs the exact value 1, together with a
        // valid model.
        return DownloadSettingHelper.getSettingForAd(model).optInt(decode(23, 53, 581), 0) == 1 && model.isValid();
    }

    // XOR-decodes the slice [i, i2) of encodedChars with key i3
    private static String decode(int i, int i2, int i3) {
        char[] cArr = new char[(i2 - i)];
        for (int i4 = 0; i4 < i2 - i; i4++) {
            cArr[i4] = (char) (encodedChars[i + i4] ^ i3);
        }
        return new String(cArr);
    }

    private static short[] encodedChars = {4950, 4935, 4947, 4949, 4931, 4985, 4937, 4950, 4946, 4943, 4939, 4943, 4949, 4931, 4985, 4935, 4950, 4941, 4985, 4949, 4943, 4956, 4931, 565, 548, 560, 566, 544, 538, 554, 565, 561, 556, 552, 556, 566, 544, 538, 548, 565, 558, 538, 566, 556, 575, 544, 538, 566, 562, 556, 561, 550, 557, -30069, 20325, -29165, 20373, 21455, 20395, -27026, 331, 285, -414, 21021, 23912, 20325, -29165, 23266, 25470, -414, 26433, 21832, 32649, 32643, 20325, -29165, -399, 31806, 31796, 26714, 24196};
}
