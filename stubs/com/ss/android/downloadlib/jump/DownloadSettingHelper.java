// Stand-in for the ad SDK's download-settings reader (not in the first commit): per-download and
// global switches come from the downloader settings; unset ones give their defaults.
package com.ss.android.downloadlib.jump;

import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.downloadad.api.model.AdEventTarget;
import com.ss.android.socialbase.downloader.setting.DownloadSetting;

public class DownloadSettingHelper {
    public static DownloadSetting getSettingForAd(AdEventTarget target) {
        return target == null ? DownloadSetting.obtainGlobal() : DownloadSetting.obtain(target.getDownloadId());
    }

    public static DownloadSetting getSettingByModel(DownloadModel model) {
        return DownloadSetting.obtainGlobal();
    }

    public static int getSettingTypeByModel(DownloadModel model) {
        return getSettingByModel(model).optInt("download_setting_type", 0);
    }

    public static boolean isGlobalOptEnabled() {
        return DownloadSetting.obtainGlobal().optInt("download_event_opt", 1) == 1;
    }

    public static long getDefaultDelay() {
        return DownloadSetting.obtainGlobal().optLong("download_event_delay", 1000L);
    }

    public static long getMaxWaitTime() {
        return DownloadSetting.obtainGlobal().optLong("download_event_max_wait", 3000L);
    }

    public static boolean isAdEnabled(AdEventTarget target) {
        return getSettingForAd(target).optInt("pause_reserve_on_wifi", 0) == 1;
    }

    public static boolean isAdOpenEnabled(AdEventTarget target) {
        return getSettingForAd(target).optInt("pause_reserve_on_wifi_v3", 0) == 1;
    }

    public static boolean isIntOptionOn(int id) {
        return DownloadSetting.obtain(id).optInt("preconnect_enable", 0) == 1;
    }

    public static boolean isLongOptionOn(int id) {
        return DownloadSetting.obtain(id).optInt("preconnect_wait_enable", 0) == 1;
    }

    public static boolean isLongOptionEnabled(int id) {
        return DownloadSetting.obtain(id).optInt("preconnect_head_info", 0) == 1;
    }

    public static long getSettingTimeout(int id) {
        return DownloadSetting.obtain(id).optLong("preconnect_timeout", 0L);
    }

    public static long getSettingLong(int id) {
        return DownloadSetting.obtain(id).optLong("preconnect_const_time", 0L);
    }

    public static double getSettingDouble(int id) {
        return DownloadSetting.obtain(id).optDouble("preconnect_factor", 0);
    }

    public static boolean isSettingEnabled(int id) {
        return DownloadSetting.obtain(id).optInt("preconnect_prepare_context", 0) == 1;
    }

    public static boolean isSettingOn(DownloadSetting setting) {
        return setting.optInt("rename_apk", 0) == 1;
    }
}
