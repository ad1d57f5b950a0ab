/*
 * Forwards download-library events to the ad event sender, but only for ids that resolve to both a
 * DownloadInfo and a registered ad info; all other events are dropped. onEvent sends through
 * sendEventWithJson. For one decoded event name, it first copies the params with JsonUtils.copy
 * and adds the download's fields and the ad's extra value to that copy. onUnityEvent sends the
 * params unchanged through sendEventWithLabel.
 */
package com.ss.android.downloadlib.callback;

import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.AdEventHelper;
import com.ss.android.downloadlib.addownload.AdDownloadHost;
import com.ss.android.downloadlib.addownload.model.AdDownloadRegistry;
import com.ss.android.downloadlib.event.AdEventSender;
import com.ss.android.downloadlib.jump.JsonUtils;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.monitor.InnerEventListener;

import org.json.JSONObject;

public class InnerEventDispatcher implements InnerEventListener {
    private static short[] ENCODED = {19219, 19220, 19209, 19214, 19227, 19222, 19222, 19237, 19212, 19219, 19231, 19213, 19237, 19208, 19231, 19209, 19215, 19222, 19214, 19155, 19153, 19162, 19163, 19154, 19169, 19159, 19162};

    @Override
    public void onEvent(int id, String event, JSONObject params) {
        // A null info means the id is unknown to the downloader, and the event is dropped.
        DownloadInfo downloadInfo = Downloader.getInstance(AdDownloadHost.getContext()).getDownloadInfo(id);
        if (downloadInfo == null)
            return;
        DownloadAdInfo adInfo = AdDownloadRegistry.getInstance().getAdInfo(downloadInfo);
        if (adInfo == null)
            return;
        JSONObject json = params;
        // The decoded constant is the receiver of equals, so a null event simply falls through to
        // plain forwarding.
        if (decode(0, 19, 19322).equals(event)) {
            // Additions go onto the copy, while the caller's params object is the one forwarded
            // for every other event.
            json = JsonUtils.copy(params);
            AdEventHelper.appendDownloadInfo(json, downloadInfo);
            Long extraValue = adInfo.getExtraValue();
            JsonUtils.put(json, decode(19, 27, 19134), extraValue);
        }
        // Every event that gets this far is sent once, with either the enriched copy or the
        // original params.
        AdEventSender.getInstance().sendEventWithJson(event, json, adInfo);
    }

    @Override
    public void onUnityEvent(int id, String event, JSONObject params) {
        DownloadInfo downloadInfo = Downloader.getInstance(AdDownloadHost.getContext()).getDownloadInfo(id);
        if (downloadInfo == null)
            return;
        DownloadAdInfo adInfo = AdDownloadRegistry.getInstance().getAdInfo(downloadInfo);
        if (adInfo == null)
            return;
        // Events sent here get no copy and no added fields.
        AdEventSender.getInstance().sendEventWithLabel(event, params, adInfo);
    }

    // XOR-decodes ENCODED[start, end) with the given key
    private static String decode(int start, int end, int key) {
        // XORs each short in the slice with key to produce one char.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++)
            chars[i] = (char)(ENCODED[start + i] ^ key);
        return new String(chars);
    }
}
