// Stand-in for the ad SDK's download model (not in the first commit).
package com.ss.android.download.api.download;

import com.ss.android.download.api.model.DeepLink;

import org.json.JSONObject;

public interface DownloadModel {
    long getId();

    boolean isAd();

    String getLogExtra();

    long getExtraValue();

    String getDownloadUrl();

    String getPackageName();

    String getName();

    String getAppIcon();

    String getMimeType();

    int getModelType();

    int getVersionCode();

    String getVersionName();

    JSONObject getExtra();

    DeepLink getDeepLink();

    DeepLink getQuickAppModel();

    String getFilePath();

    void setFilePath(String filePath);

    boolean isNeedWifi();

    boolean enablePause();

    boolean shouldDownloadWithPatchApply();
}
