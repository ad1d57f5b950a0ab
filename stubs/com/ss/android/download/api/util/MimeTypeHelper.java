// Stand-in for the ad SDK's mime-type helper (not in the first commit): a finished file is handled
// when its mime type is in the download's settings list.
package com.ss.android.download.api.util;

import com.ss.android.socialbase.downloader.setting.DownloadSetting;

import org.json.JSONArray;

public class MimeTypeHelper {
    public static boolean shouldHandle(DownloadSetting setting, String mimeType) {
        JSONArray types = setting.optJSONArray("backup_mime_types");
        if (types == null || mimeType == null) {
            return false;
        }
        for (int i = 0; i < types.length(); i++) {
            if (mimeType.equals(types.optString(i))) {
                return true;
            }
        }
        return false;
    }
}
