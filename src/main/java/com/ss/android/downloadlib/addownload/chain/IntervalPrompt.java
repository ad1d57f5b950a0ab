/*
 * Decides whether a download click comes within a set time window after the ad's recorded event
 * time, and reports it if so. handle checks a per-download on/off setting, then compares the
 * elapsed time with a per-download interval setting. Only when both checks pass does it send a
 * labelled event with a one-entry JSON payload and return true.
 */
package com.ss.android.downloadlib.addownload.chain;

import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.event.AdEventSender;
import com.ss.android.socialbase.downloader.setting.DownloadSetting;

import org.json.JSONException;
import org.json.JSONObject;

public class IntervalPrompt implements DownloadHandler {
    private static short[] encoded = {};

    @Override // com.ss.android.downloadlib.addownload.chain.DownloadHandler
    public boolean handle(DownloadAdInfo adInfo, int clickAction, ReserveCallback callback) {
        if (adInfo == null || !isEnabled(adInfo.getDownloadId())) {
            return false;
        }
        // Elapsed time is taken from the ad's event time with no unit conversion. Example: an
        // event at 10,000, a current time of 10,250 and an interval of 300 give 250, which is not
        // greater than 300, so the event is sent. At 10,400 the result is 400 and false is
        // returned.
        long eventTime = adInfo.getEventTime();
        long currentTimeMillis = System.currentTimeMillis();
        long interval = getInterval(adInfo.getDownloadId());
        if (currentTimeMillis - eventTime > interval) {
            return false;
        }
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.putOpt(decode(81, 100, 1774), decode(100, 113, 752));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AdEventSender.getInstance().sendEventWithLabel(decode(113, 127, 7535), jSONObject, adInfo);
        return true;
    }

    private boolean isEnabled(int id) {
        // The feature counts as enabled only when the setting equals exactly 1; an unset value
        // defaults to 0, which means off.
        return DownloadSetting.obtain(id).optInt(decode(37, 81, 7611), 0) == 1;
    }

    private long getInterval(int id) {
        // When the interval is unset it defaults to 300.
        return DownloadSetting.obtain(id).optInt(decode(0, 37, 5865), 300);
    }

    // Decodes an XOR-masked slice of the encoded table.
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }
}
