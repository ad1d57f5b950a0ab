/*
 * Fills caller-supplied JSONObjects with download and ad statistics: byte counts, status, timings,
 * network and device flags, settings-driven entries, and package and version data. Each JSON key
 * is rebuilt at call time by decryptString from a slice of the shared encodedChars table, using a
 * per-key XOR value. reportDownloadStatus and reportDownloadDetail both run putDownloadBaseInfo
 * and look up the ad record in AdDownloadRegistry; the status path also calls putAdModelInfo. Most
 * methods catch and print their own exceptions, so a failed put keeps the entries written before
 * it and nothing reaches the caller. Flags use 1 for true and 2 for false, except the patch flag
 * in putAdModelInfo, which uses 1 and 0.
 */
package com.ss.android.downloadlib.jump;

import com.ss.android.downloadad.api.model.AdEventTarget;
import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.addownload.AdDownloadHost;
import com.ss.android.downloadlib.addownload.model.AdEventReporter;
import com.ss.android.downloadlib.addownload.model.AdDownloadRegistry;
import com.ss.android.socialbase.appdownloader.ConfigEntries;
import com.ss.android.socialbase.appdownloader.InstallCheckHelper;
import com.ss.android.socialbase.appdownloader.status.AppStatusChecker;
import com.ss.android.socialbase.appdownloader.environment.ConfigFilter;
import com.ss.android.socialbase.appdownloader.environment.RomUtils;
import com.ss.android.socialbase.appdownloader.utils.SystemInfoUtils;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.setting.DownloadSetting;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadStatsJson {

    /**
     * Base download fields are written first, whatever the ad lookup returns. So a download with
     * no ad record still gets them, and only the opened flag and the ad model fields depend on
     * that record.
     */
    public static void reportDownloadStatus(DownloadInfo downloadInfo, JSONObject jsonObject) {
        try {
            putDownloadBaseInfo(downloadInfo, jsonObject);
            DownloadAdInfo adInfo = AdDownloadRegistry.getInstance().getAdInfo(downloadInfo);
            if (adInfo== null){
                return;
            }

            // Opened maps to 1 and not opened to 2, the same 1/2 scheme as the environment flags.
            jsonObject.put(decryptString(64, 82, 3039),adInfo.getOpened()?1:2);
            putAdModelInfo(adInfo,jsonObject);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Unlike reportDownloadStatus, this method writes nothing at all when obj is null or no ad
     * record exists. It also has a side effect: each call raises the ad record's open count by one
     * and hands the record to AdEventReporter.update. Calling it twice for one event therefore
     * counts twice.
     */
    public static void reportDownloadDetail(DownloadInfo info, JSONObject obj) {
        if (obj == null){
            return;
        }
        DownloadAdInfo adInfo = AdDownloadRegistry.getInstance().getAdInfo(info);
        if (adInfo == null) {
            return;
        }
        try {
            putDownloadBaseInfo(info, obj);
            // Elapsed milliseconds since the ad record's event time, measured with a separate
            // clock read from the one taken further down.
            obj.putOpt(decryptString(296, 312, 5290), System.currentTimeMillis() - adInfo.getEventTime());
            obj.putOpt(decryptString(312, 331, 4339), adInfo.getLastUpdateTime());
            obj.putOpt(decryptString(331, 346, 9946), info.getCurBytes());
            obj.putOpt(decryptString(346, 363, 6674), info.getTotalBytes());
            // The count is raised and passed to the reporter before it is written, so the value in
            // obj includes this call and matches what was handed to update.
            adInfo.incrementOpenCount();
            AdEventReporter.getInstance().update(adInfo);
            obj.put(decryptString(363, 380, 3711), adInfo.getOpenCount());
            long totalBytes = info.getTotalBytes();
            long curBytes = info.getCurBytes();
            // Percent stays 0 when the total is unknown (zero or negative) or the current count is
            // negative, which also avoids dividing by zero. For example, 25 of 100 bytes gives
            // 0.25.
            double percent = 0;
            if (curBytes >= 0 && totalBytes > 0) {
                percent = (double) curBytes / (double) totalBytes;
            }
            obj.put(decryptString(380, 396, 8260), percent);
            obj.put(decryptString(396, 411, 2713), info.getRealStatus());
            // A single timestamp serves both durations below, so both are measured against the
            // same instant.
            long now = System.currentTimeMillis();
            long startDownloadTime = adInfo.getStartTime();
            // A start time of zero or less is treated as unset, and the key is left out instead of
            // writing a duration measured from the epoch.
            if (startDownloadTime > 0) {
                obj.put(decryptString(411, 435, 2258), now - startDownloadTime);
            }
            long downloadResumeTime = adInfo.getEffectiveTime();
            if (downloadResumeTime > 0) {
                obj.put(decryptString(435, 460, 6029), now - downloadResumeTime);
            }
            obj.putOpt(decryptString(460, 471, 6259), adInfo.getProgress());
            obj.putOpt(decryptString(471, 479, 7631), adInfo.getReportKey());
            obj.put(decryptString(479, 500, 2855), adInfo.getClickCount());
            obj.put(decryptString(500, 521, 4172), AppStatusChecker.isEnabled() ? 1 : 2);
            obj.put(decryptString(521, 537, 1018), info.getFirstSpeedTime());
            obj.put(decryptString(537, 553, 9199), info.getAllConnectTime());
            obj.put(decryptString(553, 574, 5486), info.getDownloadPrepareTime());
            // Total time is the sum of the real download, connect and prepare times. For example,
            // 4000 + 300 + 200 gives 4500.
            obj.put(decryptString(574, 587, 4874), info.getRealDownloadTime() + info.getAllConnectTime() + info.getDownloadPrepareTime());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * With a null info, only the three environment flags at the end are written. Here the ad
     * record is looked up by download id rather than by the DownloadInfo object. putOpt leaves out
     * any entry whose value is null, so a missing title or path simply has no key.
     */
    public static void putDownloadBaseInfo(DownloadInfo info, JSONObject obj) {
        try {
            if (info != null) {
                obj.putOpt(decryptString(587, 598, 12268), info.getTotalBytes());
                obj.putOpt(decryptString(598, 607, 5874), info.getCurBytes());
                obj.putOpt(decryptString(607, 618, 2272), info.getChunkCount());
                obj.putOpt(decryptString(618, 626, 11326), info.getTitle());
                obj.putOpt(decryptString(626, 641, 3904), info.getNetworkQuality());
                obj.putOpt(decryptString(641, 650, 2498), info.getSavePath());
                obj.putOpt(decryptString(650, 659, 5257), info.getName());
                obj.putOpt(decryptString(659, 674, 3678), info.getRealStatus());
                DownloadAdInfo adInfo = AdDownloadRegistry.getInstance().getAdInfo(info.getId());
                if (adInfo != null) {
                    obj.putOpt(decryptString(674, 693, 11795), adInfo.getEventTime());
                    obj.putOpt(decryptString(693, 712, 5159), adInfo.getLastUpdateTime());
                }
            }
            // These flags come from the host context and follow the 1 = true, 2 = false scheme.
            obj.putOpt(decryptString(712, 735, 2464), AppStatusChecker.isEnabled() ? 1 : 2);
            obj.putOpt(decryptString(735, 752, 3515), DownloadUtils.isNetworkConnected(AdDownloadHost.getContext())?1:2);
            obj.putOpt(decryptString(752, 767, 2968), DownloadUtils.isWifi(AdDownloadHost.getContext()) ? 1 : 2);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    /**
     * The patch flag is written as 1/0, not the 1/2 used elsewhere, so readers of this key must
     * expect 0 for false. A null obj or model writes nothing.
     */
    public static void putAdModelInfo(DownloadAdInfo adModel, JSONObject obj) {
        if (obj == null){
            return;
        }
        if (adModel == null){
            return;
        }
        try {
            obj.put(decryptString(26, 48, 1975),adModel.getShouldPatchApply()?1:0);
            obj.put(decryptString(48, 64, 9737),adModel.getMimeType());
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
    }

    /**
     * Reads a JSON array of names from the DownloadSetting chosen by sourceType. For each name
     * that ConfigFilter knows, it writes one entry: the key is the name with every match of a
     * regex replaced by defaultValue, and the value is the entry's first part, defaultValue and
     * second part joined. Names without an entry are skipped. A throw partway through stops the
     * rest of the loop but keeps the names already written.
     */
    public static void putSettingsAppInfo(JSONObject jsonObject, int sourceType) {
        if(jsonObject==null){
            return;
        }
        // One shared one-character string, used both as the replacement in the key and as the
        // joiner in the value.
        final String defaultValue = decryptString(225, 226, 6973);
        JSONArray array = DownloadSetting.obtain(sourceType).optJSONArray(decryptString(226, 242, 1169));
        if(array != null) {
            try {
                for (int i = 0; i < array.length(); i++) {
                    String name = array.getString(i);
                    ConfigEntries.Entry entry = ConfigFilter.getEntry(name);
                    if (entry != null) {
                        // replaceAll treats its first argument as a regular expression, so that
                        // slice is a pattern, not a literal.
                        jsonObject.put(name.replaceAll(decryptString(242, 244, 2339), defaultValue), entry.getFirstPart() + defaultValue + entry.getSecondPart());
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        // This sits in its own try so that the install-check flag is still written when the array
        // loop fails. Any failure here is silently dropped.
        try {
            boolean isInstallSetting = InstallCheckHelper.isEnabled(DownloadComponentManager.getAppContext());
            jsonObject.put(decryptString(244, 269, 8488), isInstallSetting ? 1 : 2);
        }catch (Throwable e){
        }
    }

    /**
     * The target name and a fixed fallback are passed to JsonUtils.firstNonEmpty to choose the
     * package name. eventTarget must be non-null, because nothing here catches the exception it
     * would raise. The same object is returned so calls can be chained.
     */
    public static JSONObject putPackageInfo(JSONObject jsonObject, AdEventTarget eventTarget) {
        String packageName = JsonUtils.firstNonEmpty(new String[]{eventTarget.getTargetName(), decryptString(0, 18, 1825)});
        JsonUtils.putSafely(jsonObject,decryptString(18, 26, 8017),packageName);
        return jsonObject;
    }

    /**
     * Writes system name, version, detail and level, plus four 1/2 flags, all inside one try. A
     * failure stops the remaining keys but keeps those already written.
     */
    public static void putDeviceInfo(JSONObject jsonObject) {

        try {
            jsonObject.putOpt(decryptString(82, 101, 8202),SystemInfoUtils.getSystemName());
            jsonObject.putOpt(decryptString(101, 121, 3323),SystemInfoUtils.getSystemVersion());
            jsonObject.putOpt(decryptString(121, 142, 6664),SystemInfoUtils.getSystemDetail());
            jsonObject.putOpt(decryptString(142, 151, 8863),SystemInfoUtils.isModeEnabled(AdDownloadHost.getContext())?1:2);
            jsonObject.putOpt(decryptString(151, 167, 7685),SystemInfoUtils.isFeatureEnabled()?1:2);
            jsonObject.putOpt(decryptString(167, 182, 7764), SystemInfoUtils.getSystemLevel());
            jsonObject.putOpt(decryptString(182, 200, 854),SystemInfoUtils.isSettingEnabled(AdDownloadHost.getContext())?1:2);
            // The negated condition still yields 1 when the flag is set and 2 when it is not, the
            // same mapping as the lines above.
            jsonObject.putOpt(decryptString(200, 225, 6004),!SystemInfoUtils.isSystemFlagSet()?2:1);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    /**
     * Both keys start from the ROM version name, with a regex replaced by a fixed string, and
     * differ only in their suffix slice. The values are the app version code and version name that
     * JsonUtils returns for that same version name.
     */
    public static JSONObject putVersionInfo(JSONObject jsonObject, AdEventTarget eventTarget) {
        JsonUtils.putSafely(jsonObject, RomUtils.getVersionName().replaceAll(decryptString(269, 271, 1475), decryptString(271, 272, 1081)) + decryptString(272, 284, 5347),
                JsonUtils.getAppVersionCode(AdDownloadHost.getContext(), RomUtils.getVersionName()));
        JsonUtils.putSafely(jsonObject, RomUtils.getVersionName().replaceAll(decryptString(269, 271, 1475), decryptString(271, 272, 1081)) + decryptString(284, 296, 996),
                JsonUtils.getAppVersionName(AdDownloadHost.getContext(), RomUtils.getVersionName()));
        return jsonObject;
    }
    /**
     * Flat table of XOR-encoded chars. Each key is a contiguous slice with its own key value. The
     * slices used by callers run back to back from index 0 to 767 without overlap, and the 269–271
     * slice is used twice. Adding or changing a key means editing this table and every caller's
     * indexes together.
     */
    private static short[] encodedChars = {1870, 1873, 1860, 1871, 1918, 1876, 1875, 1869, 1918, 1871, 1870, 1877, 1918, 1860,
            1881, 1864, 1874, 1877, 7998, 7969, 7988, 7999, 7950, 7972, 7971, 7997, 2014, 1988, 2024, 1991, 2006, 1987,
            2004, 2015, 2024, 2006, 1991, 1991, 2011, 1998, 2024, 2015, 2006, 2009, 2003, 2011, 2002, 2003, 9830, 9851,
            9824, 9838, 9824, 9831, 9814, 9828, 9824, 9828, 9836, 9814, 9853, 9840, 9849, 9836, 2998, 2988, 2944, 2986,
            2991, 3003, 3006, 2987, 3002, 2944, 3003, 2992, 2984, 2993, 2995, 2992, 3006, 3003, 8290, 8299, 8312, 8295,
            8293, 8292, 8307, 8277, 8299, 8314, 8291, 8277, 8316, 8303, 8312, 8313, 8291, 8293, 8292, 3219, 3226, 3209,
            3222, 3220, 3221, 3202, 3236, 3209, 3230, 3223, 3230, 3226, 3208, 3230, 3236, 3215, 3202, 3211, 3230, 6752,
            6761, 6778, 6757, 6759, 6758, 6769, 6743, 6762, 6781, 6753, 6756, 6764, 6743, 6782, 6765, 6778, 6779, 6753,
            6759, 6758, 8943, 8938, 8941, 8954, 8896, 8946, 8944, 8955, 8954, 7797, 7792, 7799, 7776, 7770, 7784, 7786,
            7777, 7776, 7770, 7776, 7787, 7780, 7783, 7785, 7776, 7740, 7733, 7718, 7737, 7739, 7738, 7725, 7691, 7714,
            7729, 7718, 7719, 7741, 7739, 7738, 806, 803, 804, 819, 777, 819, 824, 830, 823, 824, 821, 819, 818, 777,
            827, 825, 818, 819, 5892, 5889, 5894, 5905, 5931, 5905, 5914, 5916, 5909, 5914, 5911, 5905, 5904, 5931,
            5913, 5915, 5904, 5905, 5931, 5905, 5914, 5909, 5910, 5912, 5905, 7010, 1264, 1273, 1230, 1251, 1268, 1249,
            1278, 1251, 1253, 1230, 1266, 1278, 1279, 1271, 1272, 1270, 2431, 2317, 8513, 8539, 8567, 8541, 8518, 8515,
            8518, 8519, 8543, 8518, 8567, 8539, 8519, 8541, 8538, 8523, 8525, 8567, 8525, 8518, 8521, 8522, 8516, 8525,
            8524, 1439, 1517, 1126, 5315, 5269, 5254, 5265, 5264, 5258, 5260, 5261, 5280, 5260, 5255, 5254, 964, 914,
            897, 918, 919, 909, 907, 906, 938, 901, 905, 897, 5342, 5315, 5319, 5327, 5365, 5323, 5324, 5342, 5327,
            5336, 5365, 5321, 5318, 5315, 5321, 5313, 4240, 4255, 4250, 4240, 4248, 4268, 4247, 4252, 4228, 4253, 4255,
            4252, 4242, 4247, 4268, 4224, 4250, 4233, 4246, 9918, 9909, 9901, 9908, 9910, 9909, 9915, 9918, 9861, 9910,
            9919, 9908, 9917, 9902, 9906, 6774, 6781, 6757, 6780, 6782, 6781, 6771, 6774, 6733, 6771, 6754, 6777, 6733,
            6753, 6779, 6760, 6775, 3612, 3603, 3606, 3612, 3604, 3616, 3599, 3614, 3594, 3596, 3610, 3616, 3595, 3606,
            3602, 3610, 3596, 8224, 8235, 8243, 8234, 8232, 8235, 8229, 8224, 8219, 8244, 8225, 8246, 8231, 8225, 8234,
            8240, 2813, 2806, 2798, 2807, 2805, 2806, 2808, 2813, 2758, 2794, 2797, 2808, 2797, 2796, 2794, 2214, 2235,
            2239, 2231, 2189, 2228, 2208, 2237, 2239, 2189, 2209, 2214, 2227, 2208, 2214, 2189, 2230, 2237, 2213, 2236,
            2238, 2237, 2227, 2230, 6137, 6116, 6112, 6120, 6098, 6123, 6143, 6114, 6112, 6098, 6121, 6114, 6138, 6115,
            6113, 6114, 6124, 6121, 6098, 6143, 6120, 6142, 6136, 6112, 6120, 6165, 6162, 6170, 6175, 6188, 6144, 6151,
            6162, 6151, 6150, 6144, 7593, 7598, 7590, 7587, 7568, 7586, 7612, 7592, 2883, 2888, 2896, 2889, 2891, 2888,
            2886, 2883, 2936, 2881, 2886, 2894, 2891, 2882, 2883, 2936, 2899, 2894, 2890, 2882, 2900, 4143, 4141, 4130,
            4115, 4159, 4132, 4131, 4155, 4115, 4130, 4131, 4152, 4133, 4138, 4133, 4143, 4141, 4152, 4133, 4131, 4130,
            924, 915, 904, 905, 910, 933, 905, 906, 927, 927, 926, 933, 910, 915, 919, 927, 9102, 9091, 9091, 9136,
            9100, 9088, 9089, 9089, 9098, 9100, 9115, 9136, 9115, 9094, 9090, 9098, 5386, 5377, 5401, 5376, 5378, 5377,
            5391, 5386, 5425, 5406, 5404, 5387, 5406, 5391, 5404, 5387, 5425, 5402, 5383, 5379, 5387, 4974, 4965, 4989,
            4964, 4966, 4965, 4971, 4974, 4949, 4990, 4963, 4967, 4975, 12184, 12163, 12184, 12173, 12160, 12211, 12174,
            12181, 12184, 12169, 12191, 5777, 5767, 5760, 5805, 5776, 5771, 5766, 5783, 5761, 2179, 2184, 2197, 2190,
            2187, 2239, 2179, 2191, 2197, 2190, 2196, 11359, 11342, 11342, 11361, 11344, 11359, 11347, 11355, 3886,
            3877, 3892, 3895, 3887, 3890, 3883, 3871, 3889, 3893, 3873, 3884, 3881, 3892, 3897, 2481, 2467, 2484, 2471,
            2461, 2482, 2467, 2486, 2474, 5359, 5344, 5349, 5356, 5334, 5351, 5352, 5348, 5356, 3642, 3633, 3625, 3632,
            3634, 3633, 3647, 3642, 3585, 3629, 3626, 3647, 3626, 3627, 3629, 11888, 11903, 11898, 11888, 11896, 11852,
            11895, 11900, 11876, 11901, 11903, 11900, 11890, 11895, 11852, 11879, 11898, 11902, 11894, 5188, 5195, 5198,
            5188, 5196, 5240, 5187, 5192, 5200, 5193, 5195, 5192, 5190, 5187, 5240, 5204, 5198, 5213, 5186, 2512, 2501,
            2514, 2509, 2505, 2515, 2515, 2505, 2511, 2510, 2559, 2510, 2511, 2516, 2505, 2502, 2505, 2499, 2497, 2516,
            2505, 2511, 2510, 3541, 3550, 3535, 3532, 3540, 3529, 3536, 3556, 3546, 3533, 3546, 3538, 3543, 3546, 3545,
            3543, 3550, 3062, 3069, 3052, 3055, 3063, 3050, 3059, 3015, 3057, 3051, 3015, 3055, 3057, 3070, 3057};

    // XORs encodedChars[start, end) with the key to rebuild a string
    private static String decryptString(int start, int end, int key) {
        // The result has end minus start chars. If end is less than start, or past the table, the
        // call throws, which the caller's catch absorbs. The cast keeps the low 16 bits of each
        // XOR; the shown values and keys all stay below that limit.
        char[] res = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            res[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(res);
    }
}
