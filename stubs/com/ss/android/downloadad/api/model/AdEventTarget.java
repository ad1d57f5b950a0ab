// Stand-in for the ad SDK's event-target interface (not in the first commit): what an analytics
// event is about (an ad's download record or a registered download entry). The event-model fields
// a target does not keep fall back to its ad id, tag and package.
package com.ss.android.downloadad.api.model;

import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;

import java.util.List;

import org.json.JSONObject;

public interface AdEventTarget {
    long getAdId();

    int getDownloadId();

    boolean isAd();

    String getLogExtra();

    long getExtraValue();

    String getDownloadUrl();

    String getPackageName();

    String getClickButtonTag();

    String getRefer();

    String getDeepLinkOpenUrl();

    boolean getV3Event();

    boolean getEnableNewActivity();

    int getScene();

    int getFunnelType();

    JSONObject getExtra();

    JSONObject getExtraJson();

    JSONObject getSettingsJson();

    JSONObject getEventParamsJson();

    List<String> getExtraStrings();

    Object getExtraObject();

    int getExtraFlags();

    DownloadModel getDownloadModel();

    DownloadEventConfig getDownloadEventConfig();

    DownloadController getDownloadController();

    default long getId() {
        return getAdId();
    }

    default boolean isValid() {
        return getAdId() > 0;
    }

    default boolean isDelegateEnabled() {
        return getEnableNewActivity();
    }

    default String getEventTag() {
        return getClickButtonTag();
    }

    default String getTargetName() {
        return getPackageName();
    }

    default long getTargetId() {
        return getAdId();
    }

    default int getKind() {
        return isAd() ? 1 : 0;
    }

    default String getLabel() {
        return null;
    }

    default String getTitle() {
        return null;
    }

    default long getSourceId() {
        return 0;
    }

    default int getSourceType() {
        return 0;
    }

    default int getTargetMode() {
        return 0;
    }

    default int getTargetType() {
        return 0;
    }

    default int getFlagValue() {
        return 0;
    }

    default int getMode() {
        return 0;
    }

    default String getEventName() {
        return null;
    }

    default String getEventId() {
        return null;
    }

    default JSONObject getDeviceJson() {
        return null;
    }
}
