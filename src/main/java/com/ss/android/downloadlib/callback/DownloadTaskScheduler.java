/*
 * Schedules delayed follow-up checks for an ad download and, when a check passes, rebuilds the
 * download's notification and reports the outcome. Three run*Check methods share one pattern: read
 * an on/off setting for the download and stop unless it is 1, start loading the notification icon,
 * then post a Runnable to TaskExecutor with a delay of delaySeconds * 1000 ms. Each Runnable
 * re-reads the DownloadInfo, tags a JSON object with variant 1, 2 or 3, adds base download info,
 * then either records a skip code from 1001 to 1003 or calls showNotification, and always sends
 * one event with that JSON. The schedule* methods only choose the variant and a delay: either a
 * fixed 5 seconds or a per-download setting that defaults to 5.
 */
package com.ss.android.downloadlib.callback;

import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.TaskExecutor;
import com.ss.android.downloadlib.addownload.AdDownloadHost;
import com.ss.android.downloadlib.event.AdEventSender;
import com.ss.android.downloadlib.jump.DownloadStatsJson;
import com.ss.android.downloadlib.jump.JsonUtils;
import com.ss.android.socialbase.appdownloader.notification.DownloadNotification;
import com.ss.android.socialbase.appdownloader.notification.IconCache;
import com.ss.android.socialbase.appdownloader.notification.NotificationChecker;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationManager;
import com.ss.android.socialbase.downloader.setting.DownloadSetting;

import org.json.JSONObject;

public class DownloadTaskScheduler {
    // XOR-encoded string constants, decoded by decodeString
    private static short[] ENCODED_STRINGS = {1384, 1407, 1407, 1378, 1407, 1362, 1390, 1378, 1385, 1384, 3833, 3826,
            3818, 3827, 3825, 3826, 3836, 3833, 3778, 3827, 3826, 3817, 3828, 3835, 3828, 3838, 3836, 3817, 3828, 3826,
            3827, 3778, 3822, 3829, 3826, 3818, 5286, 5287, 5308, 5281, 5294, 5281, 5291, 5289, 5308, 5281, 5287, 5286,
            5271, 5287, 5304, 5308, 5271, 5370, 11557, 11556, 11583, 11554, 11565, 11554, 11560, 11562, 11583, 11554,
            11556, 11557, 11540, 11556, 11579, 11583, 11540, 11641, 3563, 3562, 3569, 3564, 3555, 3564, 3558, 3556,
            3569, 3564, 3562, 3563, 3546, 3562, 3573, 3569, 3546, 3511, 5684, 5685, 5678, 5683, 5637, 5683, 5684, 5673,
            5678, 5691, 5686, 5686, 5637, 5694, 5695, 5686, 5691, 5667, 5637, 5673, 5695, 5689, 5673, 3858, 3859, 3848,
            3861, 3875, 3859, 3852, 3865, 3858, 3875, 3864, 3865, 3856, 3869, 3845, 3875, 3855, 3865, 3871, 3855, 3732,
            3733, 3726, 3731, 3749, 3737, 3733, 3732, 3726, 3731, 3732, 3727, 3743, 3749, 3742, 3743, 3734, 3739, 3715,
            3749, 3721, 3743, 3737, 3721};

    /**
     * Runs the waiting check after a fixed 5 seconds.
     */
    public void scheduleInstallCheck(DownloadAdInfo downloadAdInfo) {
        runWaitingCheck(downloadAdInfo, 5L);
    }

    public void scheduleInstallCheckFromSettings(DownloadAdInfo downloadAdInfo) {
        // Runs the completion check with a delay in seconds taken from this download's settings,
        // or 5 when unset. downloadAdInfo is dereferenced at once, so it must not be null.
        runCompletionCheck(downloadAdInfo, DownloadSetting.obtain(downloadAdInfo.getDownloadId()).optInt(decodeString(90, 113, 5722), 5));
    }

    public void scheduleDelayedFromSettings(DownloadAdInfo downloadAdInfo) {
        // Runs the waiting check with a settings-driven delay that defaults to 5 seconds.
        runWaitingCheck(downloadAdInfo, DownloadSetting.obtain(downloadAdInfo.getDownloadId()).optInt(decodeString(113, 133, 3964), 5));
    }

    public void scheduleChecked(DownloadAdInfo downloadAdInfo) {
        // This is the only schedule method that accepts null; it returns without scheduling
        // anything.
        if (downloadAdInfo == null) {
            return;
        }
        runNotificationCheck(downloadAdInfo, DownloadSetting.obtain(downloadAdInfo.getDownloadId()).optInt(decodeString(133, 157, 3834), 5));
    }

    public void scheduleWithDefaultDelay(DownloadAdInfo downloadAdInfo) {
        // Runs the completion check after a fixed 5 seconds.
        runCompletionCheck(downloadAdInfo, 5L);
    }

    /**
     * The constructor is private, so the single instance comes from SingletonHolder.
     */
    private DownloadTaskScheduler() {
    }

    /**
     * The JVM initialises this holder class once, on the first getInstance call, which creates the
     * instance lazily.
     */
    private static class SingletonHolder {
        private static DownloadTaskScheduler INSTANCE = new DownloadTaskScheduler();
    }

    public static DownloadTaskScheduler getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private void runNotificationCheck(DownloadAdInfo downloadAdInfo, long delaySeconds) {
        // The Runnable captures the id rather than a DownloadInfo, so it can re-read the
        // download's state when it fires.
        final int downloadId = downloadAdInfo.getDownloadId();
        // Proceeds only when this download's setting reads exactly 1.
        if (DownloadSetting.obtain(downloadId).optInt(decodeString(36, 54, 5320)) != 1) {
            return;
        }
        // The icon load starts before posting, so it runs during the delay instead of when the
        // task fires.
        refreshNotificationIcon(downloadId);
        // The delay is delaySeconds * 1000 ms, so the default of 5 gives 5000 ms.
        TaskExecutor.getInstance().postDelayed(new Runnable() {
            private static short[] ENCODED_STRINGS = {-21925, -21925, -21941, -21952, -21928, -21939, -21937, -21952,
                    -21938, -21941, -21942, -21923, -21904, -21925, -21930, -21921, -21942, -20926, -20907, -20907,
                    -20920, -20907, -20872, -20924, -20920, -20925, -20926, -17007, -16998, -17022, -16997, -16999,
                    -16998, -17004, -17007, -16982, -16997, -16998, -17023, -16996, -17005, -16996, -17002, -17004,
                    -17023, -16996, -16998, -16997, -16982, -17023, -17017, -17012, -16982, -17018, -16995, -16998,
                    -17022};

            @Override
            public void run() {
                // The info is looked up again at run time because the download may have changed
                // during the delay, and it can be null.
                DownloadInfo downloadInfo = Downloader.getInstance(AdDownloadHost.getContext()).getDownloadInfo(downloadId);
                JSONObject json = new JSONObject();
                // Variant tag 1 identifies this check in the reported JSON; the completion and
                // waiting checks use 2 and 3.
                JsonUtils.putSafely(json, decodeString(0, 17, -21969), (Object) 1);
                DownloadStatsJson.putDownloadBaseInfo(downloadInfo, json);
                // Skips with code 1001 when the download is gone, its real status is not -2, or
                // isPauseReserveOnWifi() is true. The null test comes first, so the later calls
                // never see null.
                if (downloadInfo == null || -2 != downloadInfo.getRealStatus() || downloadInfo.isPauseReserveOnWifi()) {
                    JsonUtils.putSafely(json, decodeString(17, 27, -20953), (Object) 1001);
                } else {
                    DownloadTaskScheduler.this.showNotification(downloadId, downloadAdInfo, json);
                }
                // Sent on both branches, so every fired task reports once, carrying a skip code, a
                // failure code from showNotification, or no code.
                AdEventSender.getInstance().sendEventWithJson(decodeString(27, 57, -16907), json, downloadAdInfo);
            }

            // Same XOR scheme as the outer decoder. Here the keys and entries are negative shorts,
            // and the char cast keeps only their low 16 bits.
            private static String decodeString(int start, int end, int key) {
                char[] chars = new char[(end - start)];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (key ^ ENCODED_STRINGS[start + index]);
                }
                return new String(chars);
            }
        }, delaySeconds * 1000);
    }

    private void runCompletionCheck(DownloadAdInfo downloadAdInfo, long delaySeconds) {
        final int downloadId = downloadAdInfo.getDownloadId();
        // Same gate and icon prefetch as runNotificationCheck, but controlled by its own setting.
        if (DownloadSetting.obtain(downloadId).optInt(decodeString(54, 72, 11595)) != 1) {
            return;
        }
        refreshNotificationIcon(downloadId);
        TaskExecutor.getInstance().postDelayed(new Runnable() {
            private static short[] ENCODED_STRINGS = {-21605, -21605, -21621, -21632, -21608, -21631, -21629, -21632,
                    -21618, -21621, -21622, -21603, -21584, -21605, -21610, -21601, -21622, -23424, -23401, -23401,
                    -23414, -23401, -23366, -23418, -23414, -23423, -23424, -20307, -20314, -20290, -20313, -20315,
                    -20314, -20312, -20307, -20330, -20313, -20314, -20291, -20320, -20305, -20320, -20310, -20312,
                    -20291, -20320, -20314, -20313, -20330, -20291, -20293, -20304, -20330, -20294, -20319, -20314,
                    -20290};

            @Override
            public void run() {
                DownloadInfo downloadInfo = Downloader.getInstance(AdDownloadHost.getContext()).getDownloadInfo(downloadId);
                JSONObject json = new JSONObject();
                // Variant tag 2.
                JsonUtils.putSafely(json, decodeString(0, 17, -21521), (Object) 2);
                DownloadStatsJson.putDownloadBaseInfo(downloadInfo, json);
                // The skip decision comes from JsonUtils.shouldSkipForAd on the ad record. A skip
                // records code 1002 and shows nothing.
                if (JsonUtils.shouldSkipForAd(downloadAdInfo)) {
                    JsonUtils.putSafely(json, decodeString(17, 27, -23323), (Object) 1002);
                } else {
                    DownloadTaskScheduler.this.showNotification(downloadId, downloadAdInfo, json);
                }
                AdEventSender.getInstance().sendEventWithJson(decodeString(27, 57, -20279), json, downloadAdInfo);
            }

            private static String decodeString(int start, int end, int key) {
                char[] chars = new char[(end - start)];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (key ^ ENCODED_STRINGS[start + index]);
                }
                return new String(chars);
            }
        }, delaySeconds * 1000);
    }

    public void scheduleNotificationDefault(DownloadAdInfo downloadAdInfo) {
        runNotificationCheck(downloadAdInfo, 5L);
    }

    public void runWaitingCheck(DownloadAdInfo downloadAdInfo, long delaySeconds) {
        final int downloadId = downloadAdInfo.getDownloadId();
        // This method is public, so callers can pass any delay; otherwise it uses the same gate as
        // the private checks.
        if (DownloadSetting.obtain(downloadId).optInt(decodeString(72, 90, 3461)) != 1) {
            return;
        }
        refreshNotificationIcon(downloadId);
        TaskExecutor.getInstance().postDelayed(new Runnable() {
            private static short[] ENCODED_STRINGS = {-23946, -23946, -23962, -23955, -23947, -23956, -23954, -23955,
                    -23965, -23962, -23961, -23952, -23971, -23946, -23941, -23950, -23961, -18306, -18327, -18327,
                    -18316, -18327, -18364, -18312, -18316, -18305, -18306, -23682, -23691, -23699, -23692, -23690,
                    -23691, -23685, -23682, -23739, -23692, -23691, -23698, -23693, -23684, -23693, -23687, -23685,
                    -23698, -23693, -23691, -23692, -23739, -23698, -23704, -23709, -23739, -23703, -23694, -23691,
                    -23699};

            @Override
            public void run() {
                DownloadInfo downloadInfo = Downloader.getInstance(AdDownloadHost.getContext()).getDownloadInfo(downloadId);
                JSONObject json = new JSONObject();
                // Variant tag 3.
                JsonUtils.putSafely(json, decodeString(0, 17, -24062), (Object) 3);
                DownloadStatsJson.putDownloadBaseInfo(downloadInfo, json);
                // The skip here depends only on the record's extra value. A skip records code
                // 1003.
                if (JsonUtils.shouldSkipForValue(downloadAdInfo.getExtraValue())) {
                    JsonUtils.putSafely(json, decodeString(17, 27, -18405), (Object) 1003);
                } else {
                    DownloadTaskScheduler.this.showNotification(downloadId, downloadAdInfo, json);
                }
                AdEventSender.getInstance().sendEventWithJson(decodeString(27, 57, -23782), json, downloadAdInfo);
            }

            private static String decodeString(int start, int end, int key) {
                char[] chars = new char[(end - start)];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (key ^ ENCODED_STRINGS[start + index]);
                }
                return new String(chars);
            }
        }, delaySeconds * 1000);
    }

    /**
     * Rebuilds the notification for a download and writes failure codes into the caller's JSON:
     * 1004 when NotificationChecker reports unavailable, 1005 when the download no longer exists.
     * On success it sends its own event with the same JSON object, before the caller's final
     * event, so neither event carries a result code.
     */
    private void showNotification(int downloadId, DownloadAdInfo downloadAdInfo, JSONObject json) {
        if (!NotificationChecker.isAvailable()) {
            JsonUtils.putSafely(json, decodeString(0, 10, 1293), (Object) 1004);
            return;
        }
        DownloadInfo downloadInfo = Downloader.getInstance(AdDownloadHost.getContext()).getDownloadInfo(downloadId);
        if (downloadInfo == null) {
            JsonUtils.putSafely(json, decodeString(0, 10, 1293), (Object) 1005);
            return;
        }
        // Any existing notification item for this id is cancelled before the new one is built.
        if (DownloadNotificationManager.getInstance().getNotificationItem(downloadId) != null) {
            DownloadNotificationManager.getInstance().cancelNotification(downloadId);
        }
        // Built from the stored title, save path, name and extra, then given the current byte
        // counts and status with no exception. It is registered with the manager before
        // updateNotification is called.
        DownloadNotification notification = new DownloadNotification(AdDownloadHost.getContext(), downloadId, downloadInfo.getTitle(), downloadInfo.getSavePath(), downloadInfo.getName(), downloadInfo.getExtra());
        notification.setCurBytes(downloadInfo.getCurBytes());
        notification.setTotalBytes(downloadInfo.getTotalBytes());
        notification.refreshStatus(downloadInfo.getStatus(), null, false, false);
        DownloadNotificationManager.getInstance().addNotification(notification);
        notification.updateNotification(null, false);
        AdEventSender.getInstance().sendEventWithJson(decodeString(10, 36, 3741), json, downloadAdInfo);
    }

    public void refreshNotificationIcon(int downloadId) {
        // Loads the icon only when none is cached for this id. A missing download leaves the cache
        // unchanged.
        if (IconCache.getInstance().getIcon(downloadId) == null) {
            DownloadInfo downloadInfo = Downloader.getInstance(AdDownloadHost.getContext()).getDownloadInfo(downloadId);
            if (downloadInfo != null) {
                IconCache.getInstance().loadIcon(downloadId, downloadInfo.getIconUrl());
            }
        }
    }

    /**
     * The outer decoder, used for setting keys and JSON keys by index range.
     */
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED_STRINGS[start + index] ^ key);
        }
        return new String(chars);
    }
}
