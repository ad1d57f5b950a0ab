// Stand-in for the ad SDK's download-engine task record (not in the first commit): what the engine
// knows about one download. The stand-in engine moves no bytes, so the transfer fields only change
// when something sets them.
package com.ss.android.socialbase.downloader.model;

import android.content.pm.PackageInfo;

import com.ss.android.socialbase.downloader.constants.EnqueueType;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class DownloadInfo {
    private int id;
    private String url;
    private String name;
    private String title;
    private String savePath;
    private String packageName;
    private String filePackageName;
    private String mimeType;
    private String md5;
    private String extra;
    private String iconUrl;
    private int status;
    private long curBytes;
    private long totalBytes;
    private boolean onlyWifi;
    private boolean pauseReserveOnWifi;
    private boolean pauseReservedOnWifi;
    private boolean downloadFromReserveWifi;
    private boolean showNotification = true;
    private boolean autoInstall = true;
    private int appVersionCode;
    private int linkMode;
    private int retryCount;
    private int failedResumeCount;
    private int chunkCount = 1;
    private long downloadTime;
    private PackageInfo packageInfo;
    private final Map<String, Object> tempCacheData = new ConcurrentHashMap<>();
    private final JSONObject spData = new JSONObject();
    private final JSONObject dbJsonData = new JSONObject();

    private DownloadInfo() {
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getTargetFilePath() {
        return savePath == null || name == null ? null : new File(savePath, name).getAbsolutePath();
    }

    public boolean isSavePathRedirected() {
        return false;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getFilePackageName() {
        return filePackageName;
    }

    public void setFilePackageName(String filePackageName) {
        this.filePackageName = filePackageName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getExtra() {
        return extra;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getStatus() {
        return status;
    }

    public int getRealStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCurBytes() {
        return curBytes;
    }

    public void setCurBytes(long curBytes) {
        this.curBytes = curBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public long getExpectFileLength() {
        return totalBytes;
    }

    public boolean isOnlyWifi() {
        return onlyWifi;
    }

    public void setOnlyWifi(boolean onlyWifi) {
        this.onlyWifi = onlyWifi;
    }

    /** Pauses the task until Wi-Fi comes back. */
    public void startPauseReserveOnWifi() {
        pauseReserveOnWifi = true;
        pauseReservedOnWifi = true;
    }

    public void stopPauseReserveOnWifi() {
        pauseReserveOnWifi = false;
    }

    public boolean isPauseReserveOnWifi() {
        return pauseReserveOnWifi;
    }

    /** Whether the task was ever held for Wi-Fi. */
    public boolean hasPauseReservedOnWifi() {
        return pauseReservedOnWifi;
    }

    public void setDownloadFromReserveWifi(boolean downloadFromReserveWifi) {
        this.downloadFromReserveWifi = downloadFromReserveWifi;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public boolean isAutoInstall() {
        return autoInstall;
    }

    public boolean isAutoInstallWithoutNotification() {
        return autoInstall && !showNotification;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public void setPackageInfo(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    public int getLinkMode() {
        return linkMode;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getFailedResumeCount() {
        return failedResumeCount;
    }

    public int getChunkCount() {
        return chunkCount;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public long getRealDownloadTime() {
        return downloadTime;
    }

    public long getAllConnectTime() {
        return 0;
    }

    public long getDownloadPrepareTime() {
        return 0;
    }

    public long getFirstSpeedTime() {
        return 0;
    }

    public int getBackUpUrlRetryCount() {
        return 0;
    }

    public List<String> getBackUpUrls() {
        return null;
    }

    public List<HttpHeader> getExtraHeaders() {
        return null;
    }

    public String getRetryDelayTimeArray() {
        return null;
    }

    public String getNetworkQuality() {
        return null;
    }

    public EnqueueType getEnqueueType() {
        return EnqueueType.ENQUEUE_NONE;
    }

    public int getExecutorGroup() {
        return 0;
    }

    public int getMaxProgressCount() {
        return 0;
    }

    public int getMinProgressTimeMsInterval() {
        return 0;
    }

    public boolean isForce() {
        return false;
    }

    public boolean isHeadConnectionAvailable() {
        return false;
    }

    public boolean isNeedDefaultHttpServiceBackUp() {
        return false;
    }

    public boolean isNeedHttpsToHttpRetry() {
        return false;
    }

    public boolean isNeedIndependentProcess() {
        return false;
    }

    public boolean isNeedRetryDelay() {
        return false;
    }

    public boolean isNeedReuseFirstConnection() {
        return false;
    }

    public String getDownloadSettingString() {
        return null;
    }

    public Map<String, Object> getTempCacheData() {
        return tempCacheData;
    }

    public int getSpIntVal(String key) {
        return spData.optInt(key);
    }

    public void setSpValue(String key, String value) {
        try {
            spData.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void safePutToDBJsonData(String key, String value) {
        try {
            dbJsonData.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class Builder {
        private final DownloadInfo info = new DownloadInfo();

        public Builder(String url) {
            info.url = url;
        }

        public Builder name(String name) {
            info.name = name;
            return this;
        }

        public Builder title(String title) {
            info.title = title;
            return this;
        }

        public Builder savePath(String savePath) {
            info.savePath = savePath;
            return this;
        }

        public Builder packageName(String packageName) {
            info.packageName = packageName;
            return this;
        }

        public Builder mimeType(String mimeType) {
            info.mimeType = mimeType;
            return this;
        }

        public Builder onlyWifi(boolean onlyWifi) {
            info.onlyWifi = onlyWifi;
            return this;
        }

        public Builder extra(String extra) {
            info.extra = extra;
            return this;
        }

        /** The task id is fixed by where it downloads from and to. */
        public DownloadInfo build() {
            info.id = Objects.hash(info.url, info.savePath, info.name);
            return info;
        }
    }
}
