/*
 * Offers a dialog when a download has already passed a percentage threshold and records the user's
 * answer as an event. handle skips a model that is already active or not eligible, then finds the
 * DownloadInfo and computes its scaled percent. If that percent exceeds the per-download minimum,
 * it stores a new WifiReserveListener in a static field, opens a dialog through TTDelegateActivity
 * and marks the model active. Both listener callbacks clear the field and send an event, but only
 * onCancel passes the model on to the ReserveCallback. Returning true leaves the callback with
 * this listener, while false lets the chain move on.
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
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.setting.DownloadSetting;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgressLimitHandler implements DownloadHandler {

    /**
     * Holds at most one pending listener; a later prompt overwrites it. getListener exposes it.
     */
    private static WifiReserveListener listener;

    public static WifiReserveListener getListener(){
        return listener;
    }


    @Override
    public boolean handle(final DownloadAdInfo model, int i, final ReserveCallback cb) {
        if (model == null) return false;
        // The active flag is set at the end of a successful prompt, so a model is prompted at most
        // once while the flag stays set.
        if (model.getActive()) return false;
        // Requires the ad setting to equal exactly 1 and the model to be valid.
        if (!isEligible(model)) return false;
        DownloadInfo downloadInfo;
        if (!TextUtils.isEmpty(model.getTaskKey())) {
            downloadInfo = DownloadRequestManager.getInstance(AdDownloadHost.getContext()).findDownloadInfo(model.getTaskKey(), null, true);
        } else {
            downloadInfo = DownloadRequestManager.getInstance(AdDownloadHost.getContext()).findDownloadInfoById(model.getAdId());
        }
        if (downloadInfo == null){
            return false;
        }
        long curBytes = downloadInfo.getCurBytes();
        long totalBytes = downloadInfo.getTotalBytes();
        // A zero or negative size skips the prompt, which also keeps the division on the next line
        // from dividing by zero.
        if (curBytes > 0 && totalBytes > 0) {
            // Multiplying before dividing keeps integer precision. For example, 30 MB of 120 MB
            // gives 100*30/120 = 25.
            int percent = (int) (100 * curBytes / totalBytes);
            // The raw percent is passed through DownloadProgressScaler keyed by download id. The
            // scaled value is the one compared and shown.
            percent = DownloadProgressScaler.scaleProgress(downloadInfo.getId(), percent);
            // The comparison is strict: with the default minimum of 50, a download at 50% is not
            // prompted but one at 51% is.
            if (percent > getMinPercent(model.getDownloadId())) {
                listener = new WifiReserveListener() {
                    @Override
                    public void onConfirm() {
                        // Cleared first, so getListener returns null once the dialog has been
                        // answered.
                        listener = null;
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.putOpt(decode(0, 19, 2901), decode(19, 35, 551));
                            jsonObject.putOpt(decode(35, 56, 320),decode(56, 63, 505));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Confirming only sends the event and never calls cb, so the request stays
                        // held here.
                        AdEventSender.getInstance().sendEventWithLabel(decode(63, 77, 8613),jsonObject,model);
                    }

                    @Override
                    public void onCancel() {
                        listener = null;
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.putOpt(decode(77, 96, 1134), decode(96, 112, 9699));
                            jsonObject.putOpt(decode(112, 133, 8360),decode(133, 139, 4064));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AdEventSender.getInstance().sendEventWithLabel(decode(139, 153, 877),jsonObject,model);
                        // Cancelling sends the event and then hands the model back to the caller.
                        cb.onResult(model);
                    }

                    // The anonymous class has its own decoder and table, so the indices in this
                    // block refer to the inner encodedChars, not the outer one.
                    private static String decode(int i, int i2, int i3) {
                        char[] cArr = new char[(i2 - i)];
                        for (int i4 = 0; i4 < i2 - i; i4++) {
                            cArr[i4] = (char) (encodedChars[i + i4] ^ i3);
                        }
                        return new String(cArr);
                    }
                    private static short[] encodedChars = {2853, 2868, 2848, 2854, 2864, 2826, 2874, 2853, 2849, 2876, 2872, 2876, 2854, 2864, 2826, 2849, 2860, 2853, 2864, 579, 584, 592, 585, 587, 584, 582, 579, 632, 599, 578, 597, 580, 578, 585, 595, 304, 289, 309, 307, 293, 287, 303, 304, 308, 297, 301, 297, 307, 293, 287, 289, 291, 308, 297, 303, 302, 410, 406, 407, 415, 400, 395, 404, 8661, 8644, 8656, 8662, 8640, 8698, 8650, 8661, 8657, 8652, 8648, 8652, 8662, 8640, 1054, 1039, 1051, 1053, 1035, 1073, 1025, 1054, 1050, 1031, 1027, 1031, 1053, 1035, 1073, 1050, 1047, 1054, 1035, 9607, 9612, 9620, 9613, 9615, 9612, 9602, 9607, 9660, 9619, 9606, 9617, 9600, 9606, 9613, 9623, 8408, 8393, 8413, 8411, 8397, 8439, 8391, 8408, 8412, 8385, 8389, 8385, 8411, 8397, 8439, 8393, 8395, 8412, 8385, 8391, 8390, 3971, 3969, 3982, 3971, 3973, 3980, 797, 780, 792, 798, 776, 818, 770, 797, 793, 772, 768, 772, 798, 776};
                };


                // The first text is a decoded format pattern filled with the scaled percent. The
                // other two decoded strings are passed as further dialog texts.
                TTDelegateActivity.startDialogWithTexts(model, String.format(decode(69,91,6353),percent),decode(91,93,3823),decode(93,95,6778));

                // Set after the dialog is started, so the next call stops at the getActive check
                // and returns false.
                model.setActive(true);
                return true;
            }
        }
        return false;
    }

    private int getMinPercent(int id) {
        // Per-download minimum percent, defaulting to 50 when the setting is absent.
        return DownloadSetting.obtain(id).optInt(decode(0,31,6792), 50);
    }

    private boolean isEligible(final AdEventTarget model) {
        // Reads the ad-level setting through DownloadSettingHelper, unlike getMinPercent, which
        // uses the per-download DownloadSetting.
        return DownloadSettingHelper.getSettingForAd(model).optInt(decode(31,69,303), 0) == 1 && model.isValid();
    }
    // XOR-decodes the slice [i, i2) of encodedChars with key i3
    private static String decode(int i, int i2, int i3) {
        char[] cArr = new char[(i2 - i)];
        for (int i4 = 0; i4 < i2 - i; i4++) {
            cArr[i4] = (char) (encodedChars[i + i4] ^ i3);
        }
        return new String(cArr);
    }
    private static short[] encodedChars = {6904, 6889, 6909, 6907, 6893, 6871, 6887, 6904, 6908, 6881, 6885, 6881, 6907, 6893, 6871, 6892, 6887, 6911, 6886, 6884, 6887, 6889, 6892, 6871, 6904, 6893, 6906, 6891, 6893, 6886, 6908, 351, 334, 346, 348, 330, 368, 320, 351, 347, 326, 322, 326, 348, 330, 368, 331, 320, 344, 321, 323, 320, 334, 331, 368, 351, 330, 349, 332, 330, 321, 347, 368, 348, 344, 326, 347, 332, 327, 17699, 22234, -26708, 6388, 6306, 6388, 6388, -6179, 19362, 17623, 22234, -26708, 17245, 31425, -6179, 32510, 19703, 26166, 26172, 22234, -26708, -6194, 28680, 28674, 31992, 18982};
}
