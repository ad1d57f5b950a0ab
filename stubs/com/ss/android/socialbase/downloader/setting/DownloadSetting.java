// Stand-in for the ad SDK's download-engine settings (not in the first commit): every task reads
// the global settings the SDK gives the engine; unset keys give the caller's default. Bug-fix
// switches are stored as 1/0.
package com.ss.android.socialbase.downloader.setting;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadSetting {
    private static DownloadSetting global = new DownloadSetting(new JSONObject());
    private final JSONObject json;

    private DownloadSetting(JSONObject json) {
        this.json = json;
    }

    public static void setGlobalSettings(JSONObject json) {
        global = new DownloadSetting(json == null ? new JSONObject() : json);
    }

    public static DownloadSetting getGlobalSettings() {
        return global;
    }

    public static DownloadSetting obtainGlobal() {
        return global;
    }

    /**
     * The id is ignored, so every task reads the same global settings; the download engine's own
     * obtain looks up the task and uses that task's own settings where it has them, falling back
     * to the global ones.
     */
    public static DownloadSetting obtain(long id) {
        return global;
    }

    public int optInt(String key) {
        return json.optInt(key);
    }

    public int optInt(String key, int fallback) {
        return json.optInt(key, fallback);
    }

    public long optLong(String key) {
        return json.optLong(key);
    }

    public long optLong(String key, long fallback) {
        return json.optLong(key, fallback);
    }

    public double optDouble(String key, double fallback) {
        return json.optDouble(key, fallback);
    }

    public String optString(String key) {
        return json.optString(key);
    }

    public boolean optBoolean(String key, boolean fallback) {
        return json.optBoolean(key, fallback);
    }

    public boolean optBugFix(String key) {
        return optBugFix(key, false);
    }

    public boolean optBugFix(String key, boolean fallback) {
        return json.optInt(key, fallback ? 1 : 0) == 1;
    }

    public JSONArray optJSONArray(String key) {
        return json.optJSONArray(key);
    }

    public JSONObject optJSONObject(String key) {
        return json.optJSONObject(key);
    }
}
