/*
 * Holds the install details of a downloaded app and converts them to and from JSON. toJsonString
 * and toJson build a new JSONObject through fillJson, and parseFromJson builds a model from a JSON
 * string. Every key name is produced at run time by decode() from a fixed slice of the shared code
 * table.
 */
package com.ss.android.socialbase.appdownloader;

import android.text.TextUtils;

import org.json.JSONObject;

public class AppInfoModel {
    /**
     * Character codes that decode() turns into the JSON key names; each key is a fixed slice of
     * this array, so changing its length or order changes the keys that follow.
     */
    private static short[] ENCODED_STRINGS = {2713, 2712, 2699, 2708, 2718, 2712, 2722, 2701, 2705, 2716, 2707, 2702,
            4225, 4246, 4242, 4255, 4268, 4247, 4246, 4229, 4250, 4240, 4246, 4268, 4227, 4255, 4242, 4253, 2525, 2506,
            2506, 2519, 2506, 2535, 2517, 2507, 2527, 3983, 3974, 4017, 3998, 3970, 3983, 3968, 4017, 3994, 3991, 3998,
            3979, 3475, 3460, 3460, 3481, 3460, 3497, 3477, 3481, 3474, 3475, 1915, 1906, 1861, 1898, 1910, 1915, 1908,
            1861, 1902, 1891, 1898, 1919, 4078, 4089, 4089, 4068, 4089, 4052, 4072, 4068, 4079, 4078, 851, 836, 836,
            857, 836, 873, 859, 837, 849, 5464, 5455, 5451, 5446, 5493, 5454, 5455, 5468, 5443, 5449, 5455, 5493, 5466,
            5446, 5451, 5444, 2341, 2340, 2359, 2344, 2338, 2340, 2334, 2353, 2349, 2336, 2351, 2354};

    /**
     * -1 means the version code is unknown; parseFromJson also falls back to it when the stored
     * value is empty.
     */
    public int versionCode = -1;
    public String downloadUrl;
    public String mimeType;
    public String versionName;
    public String packageName;

    public String toJsonString() {
        return toJson().toString();
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        fillJson(jsonObject);
        return jsonObject;
    }

    /**
     * Does nothing for a null object. All puts share one try, so a put that throws skips the rest
     * silently. versionCode is written as a string, e.g. 42 becomes "42".
     */
    public void fillJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        try {
            jsonObject.put(decode(59, 71, 1818), downloadUrl);
            jsonObject.put(decode(71, 81, 3979), String.valueOf(versionCode));
            jsonObject.put(decode(81, 90, 822), mimeType);
            jsonObject.put(decode(90, 106, 5418), versionName);
            jsonObject.put(decode(106, 118, 2369), packageName);
        } catch (Throwable ignore) {

        }
    }

    /**
     * Returns null only for null or empty input. Bad JSON or a non-numeric version code is printed
     * and swallowed, so a model is still returned: fields read before the failure keep their
     * values and versionCode stays -1.
     */
    public static AppInfoModel parseFromJson(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        AppInfoModel appInfoModel = new AppInfoModel();
        try {
            final JSONObject jsonObject = new JSONObject(jsonStr);
            appInfoModel.packageName = jsonObject.optString(decode(0, 12, 2813), null);
            appInfoModel.versionName = jsonObject.optString(decode(12, 28, 4339), null);
            appInfoModel.mimeType = jsonObject.optString(decode(28, 37, 2488), null);
            appInfoModel.downloadUrl = jsonObject.optString(decode(37, 49, 4078), null);
            String optVersionCode = jsonObject.optString(decode(49, 59, 3574));
            if (TextUtils.isEmpty(optVersionCode)) {
                appInfoModel.versionCode = -1;
            } else {
                appInfoModel.versionCode = Integer.parseInt(optVersionCode);
            }
        } catch (final Throwable e) {
            e.printStackTrace();
        }
        return appInfoModel;
    }

    // Decodes a string from the XOR-encoded table.
    private static String decode(int start, int end, int key) {
        // Builds end - start chars, each table entry XORed with key and narrowed to 16 bits; start
        // above end or end past the table throws.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED_STRINGS[start + index] ^ key);
        }
        return new String(chars);
    }
}
