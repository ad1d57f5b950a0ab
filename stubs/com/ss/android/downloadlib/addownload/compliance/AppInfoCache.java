// Stand-in for the ad SDK's compliance-dialog cache (not in the first commit): keeps the app info
// the compliance check fetched, under its dialog id.
package com.ss.android.downloadlib.addownload.compliance;

import com.ss.android.downloadlib.addownload.model.ComplianceAppInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppInfoCache {
    private static final AppInfoCache INSTANCE = new AppInfoCache();
    private final Map<Long, ComplianceAppInfo> infos = new ConcurrentHashMap<>();

    public static AppInfoCache getInstance() {
        return INSTANCE;
    }

    public void put(ComplianceAppInfo info) {
        infos.put(info.getDialogId(), info);
    }

    public ComplianceAppInfo get(long dialogId) {
        return infos.get(dialogId);
    }

    public ComplianceAppInfo find(long extraId, long downloadId) {
        return get(ComplianceAppInfo.buildDialogId(extraId, downloadId));
    }
}
