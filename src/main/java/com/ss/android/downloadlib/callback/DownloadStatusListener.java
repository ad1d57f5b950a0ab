/*
 * Turns download failure and resume notices, and cache-sync completion, into ad events and
 * reminder tasks. onFailedResume passes the info's real status to sendDownloadEvent.
 * sendDownloadEvent updates the ad's download status, reports it, and sends a labelled event with
 * a JSON summary of the download. onSuccess posts a sweep that runs five seconds later. For each
 * registered ad whose setting switch is 1, the sweep schedules at most one kind of reminder per
 * pass, and it counts each scheduling in the download's stored values. Both paths call
 * AdDownloadRegistry.init before they read the registry.
 */
package com.ss.android.downloadlib.callback;

import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.TaskExecutor;
import com.ss.android.downloadlib.addownload.AdDownloadHost;
import com.ss.android.downloadlib.addownload.model.AdDownloadRegistry;
import com.ss.android.downloadlib.addownload.model.AdEventReporter;
import com.ss.android.downloadlib.event.AdEventSender;
import com.ss.android.downloadlib.jump.JsonUtils;
import com.ss.android.socialbase.appdownloader.listener.FailedResumeListener;
import com.ss.android.socialbase.downloader.depend.IDownloadCacheSyncStatusListener;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.setting.DownloadSetting;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

import java.util.List;

import org.json.JSONObject;

public class DownloadStatusListener implements FailedResumeListener, IDownloadCacheSyncStatusListener {
    /**
     * Encoded string constants, read only through decode by slice and key.
     */
    private static short[] ENCODED = {6912, 6923, 6931, 6922, 6920, 6923, 6917, 6912, 6971, 6925, 6912, 5225, 5222, 5226, 5218, 1631, 1624, 1606, 345, 338, 330, 339, 337, 338, 348, 345, 354, 329, 340, 336, 344, 8371, 8376, 8352, 8377, 8379, 8376, 8374, 8371, 8328, 8356, 8355, 8374, 8355, 8354, 8356, 2525, 2507, 2508, 2529, 2524, 2503, 2506, 2523, 2509, 8180, 8175, 8180, 8161, 8172, 8159, 8162, 8185, 8180, 8165, 8179, 6353, 6352, 6354, 6343, 6369, 6345, 6359, 6360, 6359, 2763, 2752, 2781, 2758, 2755, 2807, 2763, 2759, 2781, 2758, 2780, 857, 852, 832, 859, 854, 861, 874, 839, 848, 838, 832, 856, 848, 849, 1915, 1916, 1908, 1905, 1912, 1913, 1858, 1903, 1912, 1902, 1896, 1904, 1912, 1858, 1918, 1906, 1896, 1907, 1897, 8784, 8792, 8791, 8784, 8785, 8784, 8785, 8810, 8788, 8785, 7374, 7365, 7389, 7364, 7366, 7365, 7371, 7374, 7413, 7391, 7364, 7369, 7365, 7367, 7386, 7366, 7375, 7390, 7375, 7374};

    @Override
    public void onFailedResume(DownloadInfo info, boolean resumed) {
        if (info == null)
            return;
        // A null info is dropped before any registry lookup.
        sendDownloadEvent(info, info.getRealStatus(), resumed);
    }

    @Override
    public void onFailedResumeList(List<DownloadInfo> infos) {}

    @Override
    public void onStart() {}

    @Override
    public void onSuccess() {
        // The sweep runs on TaskExecutor 5000 ms after the cache sync succeeds, not inline.
        TaskExecutor.getInstance().postDelayed(new Runnable() {
                private static short[] ENCODED = {-20660, -20659, -20650, -20661, -20668, -20661, -20671, -20669, -20650, -20661, -20659, -20660, -20611, -20659, -20654, -20650, -20611, -20720, -19422, -19403, -19421, -19420, -19407, -19422, -19420, -19441, -19394, -19393, -19420, -19399, -19402, -19415, -19441, -19393, -19424, -19403, -19394, -19441, -19407, -19424, -19424, -19441, -19405, -19393, -19419, -19394, -19420, -24354, -24353, -24380, -24359, -24337, -24353, -24384, -24363, -24354, -24337, -24382, -24363, -24381, -24380, -24367, -24382, -24380, -24337, -24380, -24359, -24355, -24363, -24381, -21875, -21862, -21876, -21877, -21858, -21875, -21877, -21856, -21871, -21872, -21877, -21866, -21863, -21882, -21856, -21860, -21872, -21871, -21877, -21866, -21871, -21878, -21862, -21856, -21860, -21872, -21878, -21871, -21877, -20654, -20653, -20664, -20651, -20637, -20641, -20653, -20654, -20664, -20651, -20654, -20663, -20647, -20637, -20658, -20647, -20657, -20664, -20643, -20658, -20664, -20637, -20664, -20651, -20655, -20647, -20657, -16573, -16556, -16574, -16571, -16560, -16573, -16571, -16530, -16545, -16546, -16571, -16552, -16553, -16568, -16530, -16552, -16545, -16574, -16571, -16560, -16547, -16547, -16530, -16558, -16546, -16572, -16545, -16571, -16483, -16484, -16505, -16486, -16468, -16486, -16483, -16512, -16505, -16494, -16481, -16481, -16468, -16511, -16490, -16512, -16505, -16494, -16511, -16505, -16468, -16505, -16486, -16482, -16490, -16512};

                @Override
                public void run() {
                    // Initialises the registry before walking every ad info in its map.
                    AdDownloadRegistry.getInstance().init();
                    for (DownloadAdInfo downloadAdInfo : AdDownloadRegistry.getInstance().getAdInfoMap().values()) {
                        // A zero download id cannot be looked up, so that ad is skipped.
                        int downloadId = downloadAdInfo.getDownloadId();
                        if (downloadId == 0)
                            continue;
                        DownloadSetting downloadSetting = DownloadSetting.obtain(downloadId);
                        // Only a setting value of exactly 1 lets this download take part; any
                        // other value skips it.
                        if (downloadSetting.optInt(decode(0, 18, -20702)) != 1)
                            continue;
                        DownloadInfo downloadInfo = Downloader.getInstance(AdDownloadHost.getContext()).getDownloadInfo(downloadId);
                        if (downloadInfo == null)
                            continue;
                        // Three cases are checked in order, and the first that matches ends this
                        // ad's turn through continue. This first case covers an app that is
                        // installed but whose package has not been opened.
                        if (JsonUtils.isInstalled(downloadAdInfo) && !JsonUtils.isPackageOpened(downloadAdInfo.getPackageName())) {
                            String key = decode(18, 47, -19376);
                            // The per-download counter caps how often this reminder is scheduled;
                            // the limit comes from the setting and defaults to 1. Example: count 0
                            // < 1 schedules the reminder and stores "1", so on the next sweep 1 <
                            // 1 fails and nothing more is scheduled.
                            int count = downloadInfo.getSpIntVal(key);
                            if (count < downloadSetting.optInt(decode(47, 70, -24400), 1)) {
                                DownloadTaskScheduler.getInstance().scheduleInstallCheck(downloadAdInfo);
                                // The counter is stored only after scheduling, so a skipped pass
                                // leaves it unchanged.
                                downloadInfo.setSpValue(key, String.valueOf(count + 1));
                            }
                            continue;
                        }
                        // Applies when the real status is -2; its own counter and limit work like
                        // those of the installed case.
                        if (downloadInfo.getRealStatus() == -2) {
                            String key = decode(70, 99, -21761);
                            int count = downloadInfo.getSpIntVal(key);
                            if (count < downloadSetting.optInt(decode(99, 126, -20676), 1)) {
                                DownloadTaskScheduler.getInstance().scheduleNotificationDefault(downloadAdInfo);
                                downloadInfo.setSpValue(key, String.valueOf(count + 1));
                            }
                            continue;
                        }
                        // Applies when the real status is -3, DownloadUtils reports the file as
                        // downloaded, and the app is not installed.
                        if (downloadInfo.getRealStatus() == -3 && DownloadUtils.isFileDownloaded(downloadInfo) && !JsonUtils.isInstalled(downloadAdInfo)) {
                            String key = decode(126, 154, -16591);
                            int count = downloadInfo.getSpIntVal(key);
                            if (count < downloadSetting.optInt(decode(154, 180, -16397), 1)) {
                                DownloadTaskScheduler.getInstance().scheduleWithDefaultDelay(downloadAdInfo);
                                downloadInfo.setSpValue(key, String.valueOf(count + 1));
                            }
                        }
                    }
                }

                // XOR-decodes ENCODED[start, end) with the given key
                private static String decode(int start, int end, int key) {
                    char[] chars = new char[end - start];
                    for (int i = 0; i < end - start; i++)
                        chars[i] = (char)(ENCODED[start + i] ^ key);
                    return new String(chars);
                }
            }, 5000L);
    }

    /**
     * Returns without doing anything when no ad info maps to this download. On a resume, the
     * failed-resume count is stored as the ad's download status. Otherwise the status is set to
     * -1, and the method returns early if it already was -1, so a repeated non-resumed failure is
     * reported only once. The ad is reported before the JSON event is built and sent.
     */
    public void sendDownloadEvent(DownloadInfo info, int status, boolean resumed) {
        AdDownloadRegistry.getInstance().init();
        DownloadAdInfo downloadAdInfo = AdDownloadRegistry.getInstance().getAdInfo(info);
        if (downloadAdInfo == null)
            return;
        try {
            if (resumed) {
                downloadAdInfo.setDownloadStatus(info.getFailedResumeCount());
            } else {
                if (downloadAdInfo.getDownloadStatus() == -1)
                    return;
                downloadAdInfo.setDownloadStatus(-1);
            }
            AdEventReporter.getInstance().report(downloadAdInfo);
            JSONObject json = new JSONObject();
            json.put(decode(0, 11, 7012), info.getId());
            json.put(decode(11, 15, 5127), info.getName());
            json.put(decode(15, 18, 1578), info.getUrl());
            json.put(decode(18, 31, 317), info.getDownloadTime());
            json.put(decode(31, 46, 8407), status);
            json.put(decode(46, 55, 2494), info.getCurBytes());
            json.put(decode(55, 66, 8064), info.getTotalBytes());
            json.put(decode(66, 75, 6334), info.isOnlyWifi() ? 1 : 0);
            json.put(decode(75, 86, 2728), info.getChunkCount());
            // 1 marks a resumed event and 2 a non-resumed one.
            json.put(decode(86, 100, 821), resumed ? 1 : 2);
            json.put(decode(100, 119, 1821), info.getFailedResumeCount());
            // Sends under a decoded tag and label, with the JSON and the ad info attached.
            AdEventSender.getInstance().sendLabelEventWithJson(decode(119, 129, 8757), decode(129, 149, 7338), json, downloadAdInfo);
        } catch (Throwable throwable) {
            // Any failure, including JSONException, is only printed; a status already set on the
            // ad stays changed.
            throwable.printStackTrace();
        }
    }

    // XOR-decodes ENCODED[start, end) with the given key
    private static String decode(int start, int end, int key) {
        // Same XOR scheme as the other helpers: one char per short in the slice.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++)
            chars[i] = (char)(ENCODED[start + i] ^ key);
        return new String(chars);
    }
}
