/*
 * Handles clicks on ad download entries by trying to open a deep link or the installed app, and
 * reports each step as an analytics event. Each click handler builds one extras JSON object with
 * package info and sends a first event. It then calls AppJumpHelper.openUrl, falls back to
 * openAppByPackage when the result type is 2, and switches on the final type to logOpenEvent,
 * handleOpenAction or handleAction. handleResult and logResult take results of types 5, 6 and 7,
 * and send type 5 to handleDeepLinkOpen, which stores a new DownloadAdInfo in AdDownloadRegistry,
 * the registry isMissing reads. Every label and JSON key comes from decode over the shared static
 * table.
 */
package com.ss.android.downloadlib.install2;

import android.net.Uri;
import android.text.TextUtils;

import com.ss.android.download.api.model.DeepLink;
import com.ss.android.downloadad.api.download.AdDownloadModel;
import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadad.api.model.AdEventTarget;
import com.ss.android.downloadlib.addownload.AdChecker;
import com.ss.android.downloadlib.addownload.AdDownloadHost;
import com.ss.android.downloadlib.addownload.model.AdDownloadRegistry;
import com.ss.android.downloadlib.addownload.model.AdDownloadEntry;
import com.ss.android.downloadlib.addownload.model.DownloadInstallInfo;
import com.ss.android.downloadlib.event.AdEventSender;
import com.ss.android.downloadlib.event.DownloadCacheStore;
import com.ss.android.downloadlib.log.AdLogger;
import com.ss.android.downloadlib.jump.AppJumpHelper;
import com.ss.android.downloadlib.jump.DownloadStatsJson;
import com.ss.android.downloadlib.jump.JsonUtils;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationManager;
import com.ss.android.socialbase.downloader.setting.DownloadSetting;

import org.json.JSONObject;

/**
 * Only static methods; the sole class-level state is the read-only character table used by decode.
 */
public class ClickActionHandler {
    /**
     * Character table read only by the outer decode; each string is a slice [start, end) combined
     * with that call's key, so decode(473, 487, k) yields 14 chars from indices 473 to 486, and
     * several calls reuse the same slice and key to get the same label.
     */
    private static short[] encodedStrings = {7004, 6989, 6989, 6993, 6996, 6995, 6998, 7010, 6990, 6994, 6984, 6991, 7006, 7000,
            1453, 1452, 1463, 1450, 1445, 1466, 1436, 1440, 1455, 1450, 1440, 1448, 1436, 1441, 1466, 1436, 1456, 1447,
            1448, 7458, 7475, 7475, 7471, 7466, 7469, 7464, 7452, 7456, 7471, 7466, 7456, 7464, 8692, 8693, 8686, 8691,
            8700, 8675, 8645, 8696, 8675, 8645, 8687, 8680, 8694, 5557, 5556, 5551, 5554, 5565, 5538, 5508, 5561, 5538,
            5508, 5547, 5562, 5560, 5552, 5562, 5564, 5566, 9290, 9339, 9339, 9287, 9314, 9317, 9312, 9288, 9319, 9314,
            9320, 9312, 9285, 9316, 9343, 9314, 9325, 9314, 9320, 9322, 9343, 9314, 9316, 9317, 9259, 9327, 9326, 9325,
            9322, 9342, 9319, 9343, 5072, 5071, 5082, 5073, 5088, 5074, 5086, 5069, 5076, 5082, 5067, 3878, 3878, 3894,
            3901, 3877, 3900, 3902, 3901, 3891, 3894, 3895, 3872, 3853, 3878, 3883, 3874, 3895, 8974, 8973, 8975, 8967,
            8985, 8988, 2507, 2524, 2524, 2497, 2524, 2545, 2509, 2497, 2506, 2507, 807, 812, 820, 813, 815, 812, 802,
            807, 796, 816, 800, 806, 813, 806, 3822, 3810, 3825, 3816, 3814, 3831, 3804, 3820, 3827, 3814, 3821, 3804,
            3813, 3810, 3818, 3823, 3814, 3815, 1572, 1589, 1589, 1577, 1580, 1579, 1582, 1562, 1590, 1578, 1584, 1591,
            1574, 1568, 4095, 4072, 4072, 4085, 4072, 4037, 4089, 4085, 4094, 4095, 9726, 9717, 9709, 9716, 9718, 9717,
            9723, 9726, 9669, 9705, 9721, 9727, 9716, 9727, 8472, 8473, 8473, 8460, 8464, 8469, 8466, 8471, 8483, 8477,
            8460, 8460, 8483, 8467, 8460, 8473, 8466, 8483, 8474, 8477, 8469, 8464, 5925, 5940, 5940, 5928, 5933, 5930,
            5935, 5915, 5943, 5931, 5937, 5942, 5927, 5921, 2402, 2409, 2417, 2408, 2410, 2409, 2407, 2402, 2393, 2421,
            2405, 2403, 2408, 2403, 7531, 7530, 7530, 7551, 7523, 7526, 7521, 7524, 7504, 7534, 7551, 7551, 7504, 7520,
            7551, 7530, 7521, 7494, 7499, 7491, 7502, 7501, 7493, 7549, 7488, 7515, 7549, 7506, 7491, 7489, 7497, 7491,
            7493, 7495, 2700, 2711, 2737, 2718, 2703, 2701, 2693, 2703, 2697, 2699, 7324, 7304, 7305, 7314, 7330, 7327,
            7300, 7330, 7309, 7324, 7326, 7318, 7324, 7322, 7320, 7795, 7794, 7785, 7796, 7803, 7780, 7746, 7807, 7780,
            7746, 7789, 7804, 7806, 7798, 7804, 7802, 7800, 6745, 6738, 6751, 6745, 6737, 6757, 6747, 6730, 6730, 6742,
            6739, 6740, 6737, 6757, 6743, 6741, 6750, 6751, 1461, 1470, 1459, 1461, 1469, 1417, 1463, 1446, 1446, 1466,
            1471, 1464, 1469, 1417, 1444, 1459, 1445, 1443, 1466, 1442, 1417, 1460, 1455, 1417, 1445, 1458, 1469, 9381,
            9396, 9396, 9384, 9389, 9386, 9391, 9371, 9399, 9387, 9393, 9398, 9383, 9377, 9721, 9714, 9706, 9715, 9713,
            9714, 9724, 9721, 9666, 9710, 9726, 9720, 9715, 9720, 8661, 8665, 8650, 8659, 8669, 8652, 8679, 8663, 8648,
            8669, 8662, 8679, 8651, 8653, 8667, 8667, 8669, 8651, 8651, 9913, 9906, 9919, 9913, 9905, 9861, 9915, 9898,
            9898, 9910, 9907, 9908, 9905, 9861, 9911, 9909, 9918, 9919, 9829, 9828, 9799, 9835, 9848, 9825, 9839, 9854,
            9817, 9855, 9833, 9833, 9839, 9849, 9849, 2810, 2795, 2795, 2807, 2802, 2805, 2800, 2756, 2792, 2804, 2798,
            2793, 2808, 2814, 8143, 8128, 8133, 8143, 8135, 8179, 8142, 8149, 8179, 8159, 8136, 8135, 50, 35, 35, 63,
            58, 61, 56, 12, 48, 63, 58, 48, 56, 7162, 7137, 7111, 7149, 7146, 7156, 654, 651, 652, 649, 701, 643, 646,
            701, 641, 654, 651, 641, 649, 701, 647, 660, 647, 652, 662, 3666, 3657, 3695, 3648, 3665, 3667, 3675, 3665,
            3671, 3669, 3034, 3051, 3051, 3031, 3058, 3061, 3056, 3032, 3063, 3058, 3064, 3056, 3003, 3071, 3070, 3069,
            3066, 3054, 3063, 3055, 9416, 9411, 9435, 9410, 9408, 9411, 9421, 9416, 9459, 9439, 9423, 9417, 9410, 9417,
            3458, 3470, 3485, 3460, 3466, 3483, 3504, 3468, 3459, 3462, 3468, 3460, 3504, 3456, 3487, 3466, 3457, 6197,
            6186, 6207, 6196, 6149, 6199, 6203, 6184, 6193, 6207, 6190, 1953, 1974, 1974, 1963, 1974, 1947, 1959, 1963,
            1952, 1953, 6069, 6073, 6058, 6067, 6077, 6060, 6023, 6071, 6056, 6077, 6070, 6023, 6078, 6073, 6065, 6068,
            6077, 6076, 5628, 5613, 5613, 5617, 5620, 5619, 5622, 5570, 5614, 5618, 5608, 5615, 5630, 5624, 4347, 4335,
            4334, 4341, 4293, 4345, 4342, 4339, 4345, 4337, 8956, 8941, 8941, 8945, 8948, 8947, 8950, 8898, 8958, 8945,
            8948, 8958, 8950, 5213, 5193, 5192, 5203, 5219, 5214, 5189, 5219, 5193, 5198, 5200, 806, 818, 819, 808, 792,
            805, 830, 792, 823, 806, 804, 812, 806, 800, 802, 4766, 4751, 4751, 4768, 4755, 4758, 4753, 4756, 4768,
            4752, 4751, 4747, 6989, 7004, 7004, 6976, 6981, 6978, 6983, 7027, 7007, 6979, 7001, 7006, 6991, 6985, 9177,
            9172, 9180, 9169, 9170, 9178, 9186, 9182, 9169, 9172, 9182, 9174, 9186, 9183, 9156, 9186, 9166, 9177, 9174,
            7317, 7300, 7300, 7320, 7325, 7322, 7327, 7339, 7319, 7320, 7325, 7319, 7327, 4603, 4598, 4606, 4595, 4592,
            4600, 4544, 4605, 4582, 4544, 4586, 4589, 4595, 6624, 6637, 6629, 6632, 6635, 6627, 6619, 6630, 6653, 6619,
            6644, 6629, 6631, 6639, 6629, 6627, 6625, 1768, 1753, 1753, 1765, 1728, 1735, 1730, 1770, 1733, 1728, 1738,
            1730, 1773, 1728, 1736, 1733, 1734, 1742, 1673, 1741, 1740, 1743, 1736, 1756, 1733, 1757, 6837, 6820, 6820,
            6840, 6845, 6842, 6847, 6795, 6823, 6843, 6817, 6822, 6839, 6833, 4444, 4427, 4427, 4438, 4427, 4454, 4442,
            4438, 4445, 4444, 1642, 1633, 1657, 1632, 1634, 1633, 1647, 1642, 1617, 1661, 1645, 1643, 1632, 1643, 1689,
            1688, 1688, 1677, 1681, 1684, 1683, 1686, 1698, 1672, 1679, 1681, 1698, 1682, 1677, 1688, 1683, 1698, 1691,
            1692, 1684, 1681, 1564, 1549, 1549, 1553, 1556, 1555, 1558, 1570, 1550, 1554, 1544, 1551, 1566, 1560, 726,
            733, 709, 732, 734, 733, 723, 726, 749, 705, 721, 727, 732, 727, 8505, 8504, 8504, 8493, 8497, 8500, 8499,
            8502, 8450, 8488, 8495, 8497, 8450, 8498, 8493, 8504, 8499, 5452, 5441, 5449, 5444, 5447, 5455, 5495, 5450,
            5457, 5495, 5469, 5466, 5444, 4, 5, 30, 3, 12, 19, 53, 8, 19, 53, 31, 24, 6, 5735, 5756, 5722, 5744, 5751,
            5737, 239, 251, 250, 225, 209, 236, 247, 209, 251, 252, 226, 3511, 3516, 3505, 3511, 3519, 3467, 3509, 3492,
            3492, 3512, 3517, 3514, 3519, 3467, 3513, 3515, 3504, 3505, 7635, 7640, 7637, 7635, 7643, 7663, 7633, 7616,
            7616, 7644, 7641, 7646, 7643, 7663, 7618, 7637, 7619, 7621, 7644, 7620, 7663, 7634, 7625, 7663, 7619, 7636,
            7643};

    /**
     * Returns true only when the final jump result has type 3 or 1; type 4 and any other type
     * return false, and the click-report flags decide whether a click event is also sent.
     */
    public static boolean handleClick(AdDownloadEntry entry) {
        String url = null;
        // entry.model must be non-null here, but the deep link may be absent, in which case url
        // stays null and openUrl is still called with null.
        DeepLink deepLink = entry.model.getDeepLink();
        if (deepLink != null) {
            url = deepLink.getOpenUrl();
        }
        // This one extras object is mutated by every later helper, so each event sent afterwards
        // also carries the keys added by earlier steps.
        JSONObject extras = DownloadStatsJson.putPackageInfo(new JSONObject(), entry);
        JsonUtils.put(extras, decode(473, 487, 2715), decode(487, 499, 8108));
        // Sent before any jump is attempted, so this event goes out whatever the jump result turns
        // out to be.
        AdEventSender.getInstance().sendEventWithJson(decode(499, 512, 83), extras, entry);

        DownloadInstallInfo clickInfo = AppJumpHelper.openUrl(url, entry);
        // A type-2 result from the URL attempt triggers the package fallback; the URL result is
        // logged only when a non-empty url was actually tried, so an entry without a deep link
        // falls back silently.
        if (clickInfo.getType() == 2) {
            if (!TextUtils.isEmpty(url)) {
                logAdEvent(decode(512, 518, 7064), clickInfo, extras, entry);
            }
            // Reassigning clickInfo makes the switch below act on the package-open result, not on
            // the URL result.
            clickInfo = AppJumpHelper.openAppByPackage(AdDownloadHost.getContext(),
                    entry.model.getPackageName(), entry);
        }

        // True when the registry holds no info for this entry's id.
        boolean isMissing = isMissing(entry.id);
        boolean clickReported = false;
        // Both conditions are required: the id must be missing and the setting must equal exactly
        // 1. The funnel type is changed only when the model is an AdDownloadModel, and
        // clickReported then blocks the second click event below.
        if (isMissing && AdDownloadHost.getSettings().optInt(decode(518, 537, 738)) == 1) {
            if (entry.model instanceof AdDownloadModel) {
                ((AdDownloadModel) entry.model).setFunnelType(4);
            }
            AdEventSender.getInstance().sendClickEvent(entry.id, 0);
            clickReported = true;
        }
        // Starts true and is cleared for type 4 and for unexpected types, so only types 3 and 1
        // count as a jump.
        boolean jumped = true;
        switch (clickInfo.getType()) {
            case 4:
                logOpenEvent(decode(537, 547, 3632), clickInfo, extras, entry);
                jumped = false;
                break;
            case 3:
                handleOpenAction(decode(537, 547, 3632), extras, entry);
                break;
            case 1:
                handleAction(decode(512, 518, 7064), extras, entry);
                break;
            default:
                jumped = false;
                AdLogger.getInstance().log(decode(547, 567, 2971));
                break;
        }
        // Because && binds tighter than ||, this reads as jumped && !clickReported && ((check
        // enabled && no record) || strict). Example: with strict mode on, a jump sends the type-2
        // click event even when a record exists; with strict off and checks on, it is sent only
        // when no record matches the id and log extra.
        if (jumped && !clickReported && (DownloadCacheStore.getInstance().isRecordCheckEnabled() && !DownloadCacheStore.getInstance().hasRecord(entry.id, entry.model.getLogExtra()) || DownloadCacheStore.getInstance().isRecordCheckStrict())) {
            AdEventSender.getInstance().sendClickEvent(entry.id, 2);
        }
        return jumped;
    }

    /**
     * Same flow as handleClick but with no return value, no missing-entry check and no click
     * events; a null entry returns at once.
     */
    public static void handleDownloadClick(DownloadAdInfo entry) {
        if (entry == null) {
            return;
        }
        String url = null;
        // The deep link is tried only when the global downloader setting equals 1; otherwise url
        // stays null and openUrl receives null.
        if (DownloadSetting.obtainGlobal().optInt(decode(700, 712, 4863)) == 1) {
            url = entry.getDeepLinkOpenUrl();
        }
        // Collects package info into a fresh extras object that the later helpers keep extending.
        JSONObject extras = DownloadStatsJson.putPackageInfo(new JSONObject(), entry);
        JsonUtils.put(extras, decode(712, 726, 6956), decode(726, 745, 9149));
        AdEventSender.getInstance().sendEventWithJson(decode(745, 758, 7412), extras, entry);

        DownloadInstallInfo clickInfo = AppJumpHelper.openUrl(url, entry);
        // Same fallback rule as handleClick: a type-2 URL result is logged only for a non-empty
        // url, then the package open replaces it.
        if (clickInfo.getType() == 2) {
            if (!TextUtils.isEmpty(url)) {
                logAdEvent(decode(758, 771, 4511), clickInfo, extras, entry);
            }
            clickInfo = AppJumpHelper.openAppByPackage(AdDownloadHost.getContext(),
                    entry.getPackageName(), entry);
        }
        // Types 4 and 3 share one label and type 1 reuses the fallback label, so events can be
        // matched to the jump path taken.
        switch (clickInfo.getType()) {
            case 4:
                logOpenEvent(decode(771, 788, 6532), clickInfo, extras, entry);
                break;
            case 3:
                handleOpenAction(decode(771, 788, 6532), extras, entry);
                break;
            case 1:
                handleAction(decode(758, 771, 4511), extras, entry);
                break;
            default:
                AdLogger.getInstance().log(decode(788, 814, 1705));
                break;
        }
    }

    /**
     * Writes the label, the result's status code and the target's funnel type into the caller's
     * extras in place, then sends them, so the caller's object keeps these keys afterwards.
     */
    public static void logAdEvent(String label, DownloadInstallInfo clickInfo, JSONObject extras, AdEventTarget target) {
        JsonUtils.put(extras, decode(814, 828, 6868), label);
        JsonUtils.put(extras, decode(828, 838, 4409), clickInfo.getStatusCode());
        JsonUtils.put(extras, decode(838, 852, 1550), target.getFunnelType());
        AdEventSender.getInstance().sendEventWithJson(decode(852, 874, 1789), extras, target);
    }

    /**
     * Always sends the action event first; the app-open follow-up runs only when the label equals
     * one of the four decoded values compared below, and any other label stops after the event.
     */
    public static void handleAction(String label, JSONObject extras, AdEventTarget target) {
        JsonUtils.put(extras, decode(874, 888, 1661), label);
        JsonUtils.put(extras, decode(888, 902, 690), target.getFunnelType());
        AdEventSender.getInstance().sendEventWithJson(decode(902, 919, 8541), extras, target);
        if (label.equals(decode(919, 932, 5416)) || label.equals(decode(932, 945, 106))
                || label.equals(decode(945, 951, 5637)) || label.equals(decode(951, 962, 142))) {
            // Only bit 0 of the setting is tested: a value of 3 takes the foreground-monitor path,
            // while 2 or 0 delegates to the download config's openApp.
            if ((AdDownloadHost.getSettings().optInt(decode(962, 980, 3540)) & 1) != 0) {
                // The flag is written before the callback is registered, and the callback captures
                // this same extras object, so its later event includes the flag.
                JsonUtils.put(extras, decode(980, 1007, 7600), 1);
                ForegroundMonitor.getInstance().checkWithDefaultDelay(new ClickCallback() {
                    // The callback keeps its own table, and its own decode shadows the outer one
                    // inside the class, so these indices refer only to this array.
                    private final short[] encodedStrings = {8814, 8815, 8815, 8826, 8806, 8803, 8804, 8801, 8789,
                            8825, 8831, 8809, 8809, 8815, 8825, 8825, 5535, 5534, 5534, 5515, 5527, 5522, 5525, 5520,
                            5540, 5533, 5530, 5522, 5527, 5534, 5535};

                    @Override
                    public void onResult(boolean isForegroundImmediated) {
                        // One of two labels is picked from the foreground check result, and the
                        // event reuses the extras built by the outer method.
                        AdEventSender.getInstance().sendEventWithJson(isForegroundImmediated ? decode(0, 16, 8714) : decode(16, 31, 5627), extras, target);
                        if (isForegroundImmediated) {
                            // The ad config is told the app opened only when the check reported
                            // the app in the foreground.
                            AdDownloadHost.getAdConfig().onAppOpened(AdDownloadHost.getContext(), target.getDownloadId(), target.getScene(), target.getExtra(), target.getAdId(), 0);
                        }
                    }

                    // Same XOR slicing as the outer decode but over this callback's table;
                    // decode(0, 16, k) reads its first 16 entries.
                    private String decode(int start, int end, int key) {
                        char[] chars = new char[end - start];
                        for (int i = 0; i < end - start; i++) {
                            chars[i] = (char) (encodedStrings[start + i] ^ key);
                        }
                        return new String(chars);
                    }
                });
            } else {
                // Without bit 0 no foreground check happens; the label itself is handed to the
                // download config.
                AdDownloadHost.getDownloadConfig().openApp(AdDownloadHost.getContext(), target.getDownloadId(), target.getScene(), target.getExtra(), target.getAdId(), label);
            }
        }
    }

    /**
     * Unlike handleDownloadClick there is no null check on entry, and the deep link is always
     * tried without consulting a setting.
     */
    public static void handleInstallClick(final DownloadAdInfo entry) {
        String url = entry.getDeepLinkOpenUrl();
        JSONObject extras = DownloadStatsJson.putPackageInfo(new JSONObject(), entry);
        JsonUtils.put(extras, decode(0, 14, 6973), decode(14, 33, 1475));
        AdEventSender.getInstance().sendEventWithJson(decode(33, 46, 7491), extras, entry);

        DownloadInstallInfo clickInfo = AppJumpHelper.openUrl(url, entry);
        // Same fallback as the other click handlers: log the URL result only when a url existed,
        // then open by package name.
        if (clickInfo.getType() == 2) {
            if (!TextUtils.isEmpty(url)) {
                logAdEvent(decode(46, 59, 8602), clickInfo, extras, entry);
            }
            clickInfo = AppJumpHelper.openAppByPackage(AdDownloadHost.getContext(),
                    entry.getPackageName(), entry);
        }
        // The default branch only writes a log line; no event is sent for unexpected result types.
        switch (clickInfo.getType()) {
            case 4:
                logOpenEvent(decode(59, 76, 5595), clickInfo, extras, entry);
                break;
            case 3:
                handleOpenAction(decode(59, 76, 5595), extras, entry);
                break;
            case 1:
                handleAction(decode(46, 59, 8602), extras, entry);
                break;
            default:
                AdLogger.getInstance().log(decode(76, 108, 9227));
                break;
        }
    }

    /**
     * Returns true only when the jump reaches handleOpenAction or handleAction (types 3 and 1).
     * The url parameter matters only for the early emptiness check, because the jump itself uses
     * the entry's own deep link.
     */
    public static boolean handleInstalledApp(String url, DownloadAdInfo entry) {
        // An invalid link mode stops the method before any notification or event work.
        if (!AdChecker.isValid(entry.getLinkMode())) {
            return false;
        }
        // Both the entry's deep link and the passed url must be empty for this early false; either
        // one non-empty is enough to continue.
        if (TextUtils.isEmpty(entry.getDeepLinkOpenUrl()) && TextUtils.isEmpty(url)) {
            return false;
        }
        // The download notification is cancelled before the jump is attempted, so it is gone even
        // when the jump later fails.
        DownloadNotificationManager.getInstance().cancelNotification(entry.getDownloadId());
        JSONObject extras = new JSONObject();
        DownloadStatsJson.putPackageInfo(extras, entry);
        JsonUtils.put(extras, decode(637, 651, 5533), decode(651, 661, 4250));
        // This send is not given the extras object, so the key written just above reaches only the
        // events sent from the switch below.
        AdEventSender.getInstance().sendEventForTarget(decode(661, 674, 8861), entry);

        // URL and package attempts are combined in one call here, so type 2 arrives as a final
        // result instead of triggering a separate fallback.
        DownloadInstallInfo clickInfo = AppJumpHelper.openUrlOrApp(entry, entry.getDeepLinkOpenUrl(), entry.getPackageName());
        switch (clickInfo.getType()) {
            case 4:
                logOpenEvent(decode(685, 700, 839), clickInfo, extras, entry);
                return false;
            case 3:
                handleOpenAction(decode(685, 700, 839), extras, entry);
                return true;
            // Type 2 is logged with the URL label and still returns false, like type 4 and any
            // unlisted type.
            case 2:
                logAdEvent(decode(674, 685, 5180), clickInfo, extras, entry);
                break;
            case 1:
                handleAction(decode(674, 685, 5180), extras, entry);
                return true;
        }
        return false;
    }

    /**
     * Mirrors handleAction with its own keys and labels: report the open, then, for four specific
     * labels, either watch the foreground or delegate to openApp.
     */
    public static void handleOpenAction(String label, JSONObject extras, AdEventTarget target) {
        JsonUtils.put(extras, decode(244, 258, 5956), label);
        JsonUtils.put(extras, decode(258, 272, 2310), target.getFunnelType());
        AdEventSender.getInstance().sendEventWithJson(decode(272, 289, 7439), extras, target);
        if (label.equals(decode(289, 306, 7458)) || label.equals(decode(306, 316, 2798))
                || label.equals(decode(316, 331, 7421)) || label.equals(decode(331, 348, 7709))) {
            // Bit 0 of the setting selects the foreground monitor, exactly as in handleAction.
            if ((AdDownloadHost.getSettings().optInt(decode(348, 366, 6714)) & 1) != 0) {
                JsonUtils.put(extras, decode(366, 393, 1494), 1);
                ForegroundMonitor.getInstance().checkWithDefaultDelay(new ClickCallback() {
                    // A separate table for this callback; the indices used below are local to it.
                    private final short[] encodedStrings = {1597, 1596, 1596, 1577, 1589, 1584, 1591, 1586, 1542,
                            1578, 1580, 1594, 1594, 1596, 1578, 1578, 2, 3, 3, 22, 10, 15, 8, 13, 57, 0, 7, 15, 10, 3,
                            2};

                    @Override
                    public void onResult(boolean isForegroundImmediated) {
                        // The event label depends on whether the app was in the foreground
                        // immediately, and reuses the captured extras.
                        AdEventSender.getInstance().sendEventWithJson(isForegroundImmediated ? decode(0, 16, 1625) : decode(16, 31, 102), extras, target);
                        if (isForegroundImmediated) {
                            AdDownloadHost.getAdConfig().onAppOpened(AdDownloadHost.getContext(), target.getDownloadId(), target.getScene(), target.getExtra(), target.getAdId(), 0);
                        }
                    }

                    private String decode(int start, int end, int key) {
                        char[] chars = new char[end - start];
                        for (int i = 0; i < end - start; i++) {
                            chars[i] = (char) (encodedStrings[start + i] ^ key);
                        }
                        return new String(chars);
                    }
                });
            } else {
                // Fallback when bit 0 is clear: the download config opens the app and receives the
                // label.
                AdDownloadHost.getDownloadConfig().openApp(AdDownloadHost.getContext(), target.getDownloadId(), target.getScene(), target.getExtra(), target.getAdId(), label);
            }
        }
    }

    /**
     * Adds the label, status code and funnel type to extras in place and sends them, like
     * logAdEvent but with its own key slices.
     */
    public static void logOpenEvent(String label, DownloadInstallInfo clickInfo, JSONObject extras, AdEventTarget target) {
        JsonUtils.put(extras, decode(184, 198, 1605), label);
        JsonUtils.put(extras, decode(198, 208, 3994), clickInfo.getStatusCode());
        JsonUtils.put(extras, decode(208, 222, 9626), target.getFunnelType());
        AdEventSender.getInstance().sendEventWithJson(decode(222, 244, 8572), extras, target);
    }

    /**
     * Returns true for result types 5 and 7, which also send a click event tagged with fromType;
     * type 6 and any other type return false.
     */
    public static boolean handleResult(AdDownloadEntry entry, int fromType) {
        JSONObject extras = new JSONObject();
        // Funnel type is written up front so the first event carries it.
        JsonUtils.put(extras, decode(567, 581, 9388), entry.getFunnelType());
        AdEventSender.getInstance().sendEventWithJson(decode(581, 598, 3567), extras, entry);

        // Jump result for the entry's package, whose type (5, 6 or 7) drives the switch below.
        DownloadInstallInfo clickInfo = AppJumpHelper.openAdDownloadTarget(AdDownloadHost.getContext(),
                entry, entry.model.getPackageName());

        // Built from the result message plus a fixed decoded piece; only the type-5 branch uses
        // it.
        String openUrl = JsonUtils.join(new String[]{clickInfo.getMessage(), decode(598, 609, 6234)});
        switch (clickInfo.getType()) {
            case 6:
                JsonUtils.put(extras, decode(609, 619, 1988), clickInfo.getStatusCode());
                // Rewrites the same funnel-type key set at the start, so the value reflects the
                // entry at this point.
                JsonUtils.put(extras, decode(567, 581, 9388), entry.getFunnelType());
                AdEventSender.getInstance().sendEventWithJson(decode(619, 637, 6104), extras, entry);
                return false;

            case 5:
                // Sends the deep-link event with logging on, then falls through so type 5 also
                // reports the click.
                handleDeepLinkOpen(openUrl, extras, entry, true);
                // falls through: type 7 only reports the click
            case 7:
                AdEventSender.getInstance().sendClickEvent(entry.id, fromType);
                return true;
        }
        return false;
    }

    /**
     * All work sits inside one try, so any exception is logged and swallowed and callers never see
     * a failure. Bit 2 of the setting (value 4) picks the foreground-monitor path; otherwise the
     * download config opens the app with the url.
     */
    public static void handleDeepLinkOpen(String url, JSONObject extras, AdDownloadEntry entry, boolean doLog) {
        JSONObject logger;
        try {
            // A null extras is replaced so the puts below always have an object to write to.
            if (extras == null) {
                extras = new JSONObject();
            }
            JsonUtils.put(extras, decode(393, 407, 9412), url);
            JsonUtils.put(extras, decode(407, 421, 9629), entry.getFunnelType());
            // The deep-link event is skipped when doLog is false, which is how logResult and the
            // callback's own retry avoid a duplicate event.
            if (doLog) {
                AdEventSender.getInstance().sendEventWithJson(decode(421, 440, 8632), extras, entry);
            }
            if ((AdDownloadHost.getSettings().optInt(decode(440, 458, 9946)) & 4) != 0) {
                // extras may be reassigned above, so the language forbids the anonymous class from
                // capturing it; logger is assigned once and can be captured.
                logger = extras;
                ForegroundMonitor.getInstance().checkFromConfig(new ClickCallback() {
                    private final short[] encodedStrings = {1844, 1835, 1854, 1845, 1796, 1846, 1850, 1833, 1840,
                            1854, 1839, 2997, 3001, 2986, 2995, 3005, 2988, 3042, 3063, 3063, 3004, 3005, 2988, 3001,
                            2993, 2996, 2987, 3047, 2993, 3004, 3045, 2477, 2465, 2482, 2475, 2469, 2484, 2463, 2468,
                            2469, 2476, 2465, 2489, 2463, 2483, 2485, 2467, 2467, 2469, 2483, 2483, 8954, 8950, 8933,
                            8956, 8946, 8931, 8904, 8947, 8946, 8955, 8950, 8942, 8904, 8945, 8950, 8958, 8955, 8946,
                            8947};

                    @Override
                    public void onResult(boolean callback) {
                        // On a failed check, unless url equals a decoded constant, a URI built
                        // from a decoded prefix and the ad id is opened. Its result goes to
                        // logResult with doLog false, which can re-enter handleDeepLinkOpen
                        // without re-sending the deep-link event.
                        if (!callback) {
                            if (!decode(0, 11, 1883).equals(url)) {
                                Uri uri = Uri.parse(decode(11, 31, 3032) + entry.getAdId());
                                DownloadInstallInfo handleUri = AppJumpHelper.openUri(AdDownloadHost.getContext(), uri);
                                logResult(handleUri, entry, false);
                            }
                        }
                        // Label chosen by the check result; the event carries the extras captured
                        // as logger.
                        AdEventSender.getInstance().sendEventWithLabel(callback ? decode(31, 51, 2496) : decode(51, 70, 8855),
                                logger, entry);
                        if (callback) {
                            // Reported to the ad config only when the check succeeded, with 2 as
                            // the last argument.
                            AdDownloadHost.getAdConfig().onAppOpenedWithModel(AdDownloadHost.getContext(), entry.model, entry.controller, entry.eventConfig, entry.model.getPackageName(), 2);
                        }
                    }

                    private String decode(int start, int end, int key) {
                        char[] chars = new char[end - start];
                        for (int i = 0; i < end - start; i++) {
                            chars[i] = (char) (encodedStrings[start + i] ^ key);
                        }
                        return new String(chars);
                    }
                });
            } else {
                // Without bit 2 there is no foreground check; the url is passed on to the download
                // config instead.
                AdDownloadHost.getDownloadConfig().openAppWithModel(AdDownloadHost.getContext(), entry.model, entry.controller, entry.eventConfig, entry.model.getPackageName(), url);
            }
            // Runs right after either branch, before any monitor callback fires; the saved entry
            // gets channel 2, the current time, retry count 4 and funnel type 2.
            DownloadAdInfo logEntry = new DownloadAdInfo(entry.model, entry.eventConfig, entry.controller);
            logEntry.setChannel(2);
            logEntry.setStartTime(System.currentTimeMillis());
            logEntry.setRetryCount(4);
            logEntry.setFunnelType(2);
            AdDownloadRegistry.getInstance().save(logEntry);
        } catch (Exception e) {
            // The exception is logged under a decoded tag and not rethrown.
            AdLogger.getInstance().logException(e, decode(458, 473, 9738));
        }
    }


    /**
     * Handles only types 6 and 5, where type 5 starts a deep-link open that sends its event only
     * when doLog is true; other types do nothing and nothing is returned.
     */
    public static void logResult(DownloadInstallInfo result, AdDownloadEntry entry, boolean doLog) {
        // Same construction as in handleResult; used only by the type-5 branch.
        String openUrl = JsonUtils.join(new String[]{result.getMessage(), decode(108, 119, 5055)});
        JSONObject extras = new JSONObject();
        // A fixed key and value pair is set first, so both branches send it along.
        JsonUtils.put(extras, decode(119, 136, 3922), decode(136, 142, 9068));
        switch (result.getType()) {
            case 6:
                JsonUtils.put(extras, decode(142, 152, 2478), result.getStatusCode());
                JsonUtils.put(extras, decode(152, 166, 835), entry.getFunnelType());
                AdEventSender.getInstance().sendEventWithJson(decode(166, 184, 3715), extras, entry);
                break;
            case 5:
                handleDeepLinkOpen(openUrl, extras, entry, doLog);
                break;
        }
    }

    /**
     * True when AdDownloadRegistry returns null for this id, which handleClick uses to decide on
     * the early click event.
     */
    public static boolean isMissing(long adId) {
        return AdDownloadRegistry.getInstance().getAdInfo(adId) == null;
    }

    // Strings are stored XOR-ed with a per-call key.
    private static String decode(int start, int end, int key) {
        // Returns end - start chars: equal bounds give an empty string, and bounds outside the
        // table throw ArrayIndexOutOfBoundsException. The short XOR int result is cast to char,
        // keeping the low 16 bits, so decode(537, 547, k) yields 10 chars from indices 537 to 546.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(chars);
    }
}
