/*
 * Holds the compliance record for an app download and converts it between JSON and fields. parse
 * builds an instance from a JSON string. It hands the nested app-detail block to parseAppDetail,
 * which uses fillPermissionList for the permission array, and the nested permission block to
 * parsePermissionInfo. toJson and toString go the other way through toAppDetailJson,
 * toPermissionArray and toPermissionInfoJson. Every JSON key is built at run time by decode from a
 * start-end slice of the shared decodeBytes table and an XOR value. Parsing and serialising errors
 * are logged through AdLogger instead of being thrown.
 */
package com.ss.android.downloadlib.addownload.compliance;

import com.ss.android.downloadlib.jump.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 合规数据model
 */
public class ComplianceInfo {
    /**
     * Table that decode slices by index range to produce every key in this class, so changing the
     * table or any slice bounds changes the JSON keys read and written.
     */
    private static short[] decodeBytes = {};
    private String description;
    private int level;
    private String vendor;
    private long duration;
    /**
     * Starts at 15, the same fallback parse passes to optInt, so an object that was never parsed
     * and one parsed from JSON without this key both report 15.
     */
    private int refreshInterval = 15;
    private boolean enabled;
    private int versionCode;
    private String packageName;
    private String appUrl;
    private String privacyUrl;
    private int type;
    private int state;
    /**
     * After parse this is non-null whenever the JSONObject constructor succeeded, because
     * parseAppDetail returns an object even when the block is missing. Through the setter it can
     * be null, which toAppDetailJson handles.
     */
    private AppDetailInfo appDetail;
    /**
     * Likewise non-null after a parse that got past the JSONObject constructor; getCode and
     * getData still guard against null.
     */
    private PermissionInfo permissionInfo;
    private String permissionUrl;

    /**
     * Reads the two nested blocks first, each inside its own try/catch, so a failure there leaves
     * that sub-object partly filled while the top-level fields are still read. A failure in this
     * try stops at the failing step: fields set before it keep their values and the rest keep
     * their defaults (0, false, null, refreshInterval 15). For example, the input "not json" fails
     * in the JSONObject constructor, so the result has only defaults and null appDetail and
     * permissionInfo.
     */
    public static ComplianceInfo parse(String json) {
        ComplianceInfo info = new ComplianceInfo();
        try {
            JSONObject infoJson = new JSONObject(json);
            AppDetailInfo appDetail = parseAppDetail(infoJson);
            PermissionInfo permissionInfo = parsePermissionInfo(infoJson);
            info.setAppDetail(appDetail);
            info.setPermissionInfo(permissionInfo);
            // Only an exact value of 1 enables; 0, 2 or a missing key all give false.
            info.setEnabled(infoJson.optInt(decode(592, 601, 9814), 0) == 1);
            info.setVersionCode(infoJson.optInt(decode(601, 616, 8550)));
            info.setType(infoJson.optInt(decode(616, 631, 3307)));
            // A missing key falls back to 15, matching the field initialiser.
            info.setRefreshInterval(infoJson.optInt(decode(631, 651, 8064), 15));
            info.setLevel(infoJson.optInt(decode(651, 664, 8238)));
            // optString gives an empty string rather than null for a missing key, so parsed URLs
            // and names read as "" in that case.
            info.setAppUrl(infoJson.optString(decode(664, 676, 5224)));
            info.setPermissionUrl(infoJson.optString(decode(676, 686, 7643)));
            info.setState(infoJson.optInt(decode(686, 690, 6325)));
            info.setPrivacyUrl(infoJson.optString(decode(690, 697, 1486)));
            // A missing key gives 0.
            info.setDuration(infoJson.optLong(decode(697, 713, 5042), 0));
            info.setPackageName(infoJson.optString(decode(713, 725, 8467)));
            info.setVendor(infoJson.optString(decode(725, 734, 6599)));
            info.setDescription(infoJson.optString(decode(734, 743, 2681)));
        } catch (Exception e) {
            com.ss.android.downloadlib.log.AdLogger.getInstance().logException(e, decode(743, 768, 9327));
        }
        return info;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Uses the same serialisation as toJson, so printing or logging an instance shows its JSON
        // form.
        return toJson(this);
    }

    public void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    public void setAppDetail(AppDetailInfo appDetail) {
        this.appDetail = appDetail;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPermissionUrl(String permissionUrl) {
        this.permissionUrl =  permissionUrl;
    }

    public void setPrivacyUrl(String url) {
        this.privacyUrl = url;
    }

    /**
     * Returns an empty array, not null, when the list is null or empty, so the caller can put it
     * unconditionally. Each item always adds one array entry, but putOpt drops a null name or
     * description, so such an entry lacks that key.
     */
    private static JSONArray toPermissionArray(AppDetailInfo appDetailInfo) throws JSONException {
        JSONArray array = new JSONArray();
        if (appDetailInfo.permissionList != null && appDetailInfo.permissionList.size() > 0) {
            for (AppDetailInfo.PermissionItem item : appDetailInfo.permissionList) {
                JSONObject itemJson = new JSONObject();
                String name = item.name;
                itemJson.putOpt(decode(562, 577, 3577), name);
                String description = item.description;
                itemJson.putOpt(decode(577, 592, 12063), description);
                array.put(itemJson);
            }
        }
        return array;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getDescription() {
        return description;
    }

    // The response code and data the compliance reporter reads: the permission block's code and
    // message.
    public int getCode() {
        return permissionInfo == null ? 0 : permissionInfo.code;
    }

    /**
     * Null when permissionInfo is null, and also after a parse where the permission block was
     * absent, because parsePermissionInfo then never sets the message; getCode gives 0 in both
     * cases.
     */
    public String getData() {
        return permissionInfo == null ? null : permissionInfo.message;
    }

    /**
     * Returns an empty object for null input, so toJson still writes the app-detail key as an
     * empty object. updateTime and fileSize are boxed from primitives and are therefore always
     * written, as 0 when never set; putOpt skips null strings.
     */
    private static JSONObject toAppDetailJson(AppDetailInfo appDetailInfo) throws JSONException {
        JSONObject json = new JSONObject();
        if (appDetailInfo != null) {
            String iconUrl = appDetailInfo.iconUrl;
            json.putOpt(decode(428, 436, 135), iconUrl);
            String downloadUrl = appDetailInfo.downloadUrl;
            json.putOpt(decode(436, 448, 4800), downloadUrl);
            Long updateTime = appDetailInfo.updateTime;
            json.putOpt(decode(448, 459, 8881), updateTime);
            Long fileSize = appDetailInfo.fileSize;
            json.putOpt(decode(459, 463, 4112), fileSize);
            String permissionPageUrl = appDetailInfo.permissionPageUrl;
            json.putOpt(decode(463, 477, 2924), permissionPageUrl);
            String privacyPolicyUrl = appDetailInfo.privacyPolicyUrl;
            // Uses the same slice as the privacy-policy read in parseAppDetail, so this key
            // matches the one parsed there.
            json.putOpt(decode(58, 70, 8046), privacyPolicyUrl);
            String versionName = appDetailInfo.versionName;
            json.putOpt(decode(477, 487, 1327), versionName);
            String developerUrl = appDetailInfo.developerUrl;
            json.putOpt(decode(487, 495, 1097), developerUrl);
            String appName = appDetailInfo.appName;
            json.putOpt(decode(495, 507, 4234), appName);
            // Never null, so the permission-list key is written even when it holds an empty array.
            JSONArray permissionArray = toPermissionArray(appDetailInfo);
            json.putOpt(decode(507, 518, 3032), permissionArray);
            String updateLog = appDetailInfo.updateLog;
            json.putOpt(decode(518, 541, 8060), updateLog);
            String functionDescUrl = appDetailInfo.functionDescUrl;
            json.putOpt(decode(541, 549, 2104), functionDescUrl);
        }
        return json;
    }

    public void setAppUrl(String appUrl) {this.appUrl = appUrl;}

    public int getState() {
        return state;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setPermissionInfo(PermissionInfo permissionInfo) {
        this.permissionInfo = permissionInfo;
    }

    /**
     * Writes enabled as 1 or 0, the form parse reads back with == 1. The primitive fields are
     * always written, putOpt skips null strings, and the nested helpers return empty objects
     * rather than null, so their keys are always present. If a JSONException occurs partway, it is
     * logged and the keys written so far are still returned as a string.
     */
    public static String toJson(ComplianceInfo info) {
        JSONObject json = new JSONObject();
        try {
            int enabled = info.enabled ? 1 : 0;
            json.putOpt(decode(170, 179, 8059), enabled);
            json.putOpt(decode(179, 194, 1580), info.versionCode);
            json.putOpt(decode(194, 209, 9166), info.type);
            json.putOpt(decode(209, 229, 5318), info.refreshInterval);
            json.putOpt(decode(229, 242, 1742), info.level);
            json.putOpt(decode(242, 254, 3554), info.appUrl);
            json.putOpt(decode(254, 264, 7537), info.permissionUrl);
            json.putOpt(decode(264, 268, 9414), info.state);
            json.putOpt(decode(268, 275, 5824), info.privacyUrl);
            json.putOpt(decode(275, 291, 5193), info.duration);
            json.putOpt(decode(291, 300, 2532), toAppDetailJson(info.appDetail));
            json.putOpt(decode(300, 306, 1242), toPermissionInfoJson(info.permissionInfo));
            json.putOpt(decode(306, 318, 3158), info.packageName);
            json.putOpt(decode(318, 327, 8666), info.vendor);
            json.putOpt(decode(327, 336, 9432), info.description);
        } catch (JSONException e) {
            com.ss.android.downloadlib.log.AdLogger.getInstance().logException(e, decode(336, 359, 5190));
        }
        return json.toString();
    }

    /**
     * Returns a PermissionInfo with code 0 and a null message when the block is missing or is not
     * an object. Otherwise code and message come from that block.
     */
    private static PermissionInfo parsePermissionInfo(JSONObject json) {
        // the same key names the nested object and its int field
        String codeKey = decode(389, 395, 4437);
        PermissionInfo info = new PermissionInfo();
        try {
            JSONObject permissionJson = json.optJSONObject(codeKey);
            if (permissionJson != null) {
                info.setCode(permissionJson.optInt(codeKey));
                String messageKey = decode(395, 402, 7482);
                info.setMessage(permissionJson.optString(messageKey));
            }
        } catch (Exception e) {
            com.ss.android.downloadlib.log.AdLogger.getInstance().logException(e, decode(402, 428, 3718));
        }
        return info;
    }

    private static JSONObject toPermissionInfoJson(PermissionInfo info) throws JSONException {
        JSONObject json = new JSONObject();
        if (info != null) {
            Integer code = info.code;
            json.putOpt(decode(549, 555, 3884), code);
            String message = info.message;
            json.putOpt(decode(555, 562, 9889), message);
        }
        return json;
    }

    /**
     * Returns an object even when the nested block is missing; in that case every string and the
     * permission list stay null and both longs stay 0. An exception partway through is logged and
     * keeps the fields set before it.
     */
    private static AppDetailInfo parseAppDetail(JSONObject json) {
        AppDetailInfo appDetailInfo = new AppDetailInfo();
        try {
            String key = decode(0, 9, 3820);
            JSONObject appDetailJson = json.optJSONObject(key);
            if (appDetailJson != null) {
                appDetailInfo.setIconUrl(appDetailJson.optString(decode(9, 17, 1084)));
                appDetailInfo.setDownloadUrl(appDetailJson.optString(decode(17, 29, 6741)));
                appDetailInfo.setUpdateTime(JsonUtils.optLong(appDetailJson, decode(29, 40, 9554)));
                appDetailInfo.setFileSize(JsonUtils.optLong(appDetailJson, decode(40, 44, 2174)));
                appDetailInfo.setPermissionPageUrl(appDetailJson.optString(decode(44, 58, 6511)));
                appDetailInfo.setPrivacyPolicyUrl(appDetailJson.optString(decode(58, 70, 8046)));
                // permissionList stays null when this array is absent but becomes an empty list
                // when the array is present and empty; toPermissionArray treats both cases the
                // same.
                JSONArray permissionDetailArray = appDetailJson.optJSONArray(decode(70, 81, 3290));
                if (permissionDetailArray != null) {
                    List<AppDetailInfo.PermissionItem> permissionItemList = new ArrayList<>();
                    fillPermissionList(permissionDetailArray, permissionItemList);
                    appDetailInfo.setPermissionList(permissionItemList);
                }
                appDetailInfo.setUpdateLog(appDetailJson.optString(decode(81, 104, 5361)));
                appDetailInfo.setVersionName(appDetailJson.optString(decode(104, 114, 8500)));
                appDetailInfo.setDeveloperUrl(appDetailJson.optString(decode(114, 122, 4653)));
                appDetailInfo.setAppName(appDetailJson.optString(decode(122, 134, 7351)));
                appDetailInfo.setFunctionDescUrl(appDetailJson.optString(decode(134, 142, 6560)));
            }
        } catch (Exception e) {
            com.ss.android.downloadlib.log.AdLogger.getInstance().logException(e, decode(142, 170, 9754));
        }
        return appDetailInfo;
    }

    /**
     * Appends one PermissionItem for each element that is a JSON object and skips the rest, so an
     * array of an object, a string and an object yields two items. The caller's list is filled in
     * place, and a null argument makes this a no-op.
     */
    private static void fillPermissionList(JSONArray array, List<AppDetailInfo.PermissionItem> list) {
        if (array == null || list == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject itemJson = array.optJSONObject(i);
            if (itemJson != null) {
                AppDetailInfo.PermissionItem item = new AppDetailInfo.PermissionItem();
                String nameKey = decode(359, 374, 1414);
                item.setName(itemJson.optString(nameKey));
                String descriptionKey = decode(374, 389, 9484);
                item.setDescription(itemJson.optString(descriptionKey));
                list.add(item);
            }
        }
    }

    public static class AppDetailInfo {
        private List<PermissionItem> permissionList;
        private long updateTime;
        private long fileSize;
        private String iconUrl;
        private String downloadUrl;
        private String permissionPageUrl;
        private String functionDescUrl;
        private String privacyPolicyUrl;
        private String updateLog;
        private String versionName;
        private String appName;
        private String developerUrl;

        public void setFunctionDescUrl(String functionDescUrl) {
            this.functionDescUrl = functionDescUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public void setUpdateLog(String updateLog) {
            this.updateLog = updateLog;
        }

        public void setPrivacyPolicyUrl(String privacyPolicyUrl) {
            this.privacyPolicyUrl = privacyPolicyUrl;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public void setAppName(String name) {
            this.appName = name;
        }

        public void setPermissionPageUrl(String url) {
            this.permissionPageUrl = url;
        }

        public void setDeveloperUrl(String developerUrl) {
            this.developerUrl = developerUrl;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }

        public void setFileSize(long size) {
            this.fileSize = size;
        }

        public void setPermissionList(List<PermissionItem> permissionList) {
            this.permissionList = permissionList;
        }

        public static class PermissionItem {
            private String name;
            private String description;

            public void setName(String name) {
                this.name = name;
            }

            public void setDescription(String description) {
                this.description = description;
            }
        }
    }

    public static class PermissionInfo {
        private int code;
        private String message;

        public void setCode(int code) {
            this.code = code;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    /**
     * Builds a string of end - start characters by XOR-ing each table entry from start (inclusive)
     * to end (exclusive) with the given value, so decode(592, 601, k) yields 9 characters. Both
     * bounds must lie within decodeBytes.
     */
    private static String decode(int start, int end, int xor) {
        char[] sb = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            sb[i] = (char) (xor ^ decodeBytes[start + i]);
        }
        return new String(sb);
    }
}
