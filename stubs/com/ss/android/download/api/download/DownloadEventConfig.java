// Stand-in for the ad SDK's download event config (not in the first commit).
package com.ss.android.download.api.download;

public interface DownloadEventConfig {
    String getClickButtonTag();

    String getClickItemTag();

    String getClickLabel();

    String getClickStartLabel();

    String getClickPauseLabel();

    String getClickContinueLabel();

    String getClickInstallLabel();

    String getStorageDenyLabel();

    String getRefer();

    boolean isEnableClickEvent();

    boolean isEnableV3Event();

    int getDownloadScene();

    void setDownloadScene(int scene);
}
