// Stand-in for the ad SDK's download-event helper (not in the first commit): fills event JSON with
// a task's facts through the module's DownloadStatsJson.
package com.ss.android.downloadlib;

import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.event.AdEventSender;
import com.ss.android.downloadlib.jump.DownloadStatsJson;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import org.json.JSONObject;

public class AdEventHelper {
    private static final AdEventHelper INSTANCE = new AdEventHelper();

    public static AdEventHelper getInstance() {
        return INSTANCE;
    }

    /** The stand-in downloader sends no actions of its own, so there is nothing to act on. */
    public void handleAction(String action) {
    }

    public static JSONObject putDownloadInfo(JSONObject json, DownloadInfo info) {
        DownloadStatsJson.putDownloadBaseInfo(info, json);
        return json;
    }

    public static void putDownloadExtra(JSONObject json, DownloadInfo info) {
        DownloadStatsJson.reportDownloadDetail(info, json);
    }

    public static void appendDownloadInfo(JSONObject json, DownloadInfo info) {
        DownloadStatsJson.reportDownloadStatus(info, json);
    }

    public static void reportDownload(DownloadInfo info, DownloadAdInfo adInfo) {
        AdEventSender.getInstance().sendDownloadBeginEvent(info);
    }
}
