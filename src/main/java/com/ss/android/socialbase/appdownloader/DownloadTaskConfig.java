/*
 * Holds the settings of one download task, filled in by chained setters and read back through
 * plain getters. The constructor keeps only the application context of the Context it is given and
 * records the task name. Every other field keeps its declared default until a setter replaces it.
 * For example autoRetry, autoInstall, allowResume and notifyEnabled start true, threadCount starts
 * at 5 and timeout at 150. Setters store what they are given without checks, so range and null
 * rules fall to whatever consumes the config; only addCompleteHandler filters input and takes a
 * lock.
 */
package com.ss.android.socialbase.appdownloader;

import android.app.Activity;
import android.content.Context;

import com.ss.android.socialbase.appdownloader.config.DownloadExtraConfig;
import com.ss.android.socialbase.downloader.constants.EnqueueType;
import com.ss.android.socialbase.downloader.constants.ExecutorGroup;
import com.ss.android.socialbase.downloader.depend.IDownloadCompleteHandler;
import com.ss.android.socialbase.downloader.depend.IDownloadDepend;
import com.ss.android.socialbase.downloader.depend.IDownloadDiskSpaceHandler;
import com.ss.android.socialbase.downloader.depend.IDownloadFileUriProvider;
import com.ss.android.socialbase.downloader.depend.IDownloadListener;
import com.ss.android.socialbase.downloader.depend.IDownloadMonitorDepend;
import com.ss.android.socialbase.downloader.depend.INotificationClickCallback;
import com.ss.android.socialbase.downloader.downloader.IChunkAdjustCalculator;
import com.ss.android.socialbase.downloader.downloader.IChunkCntCalculator;
import com.ss.android.socialbase.downloader.downloader.IRetryDelayTimeCalculator;
import com.ss.android.socialbase.downloader.model.HttpHeader;
import com.ss.android.socialbase.downloader.notification.AbsNotificationItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DownloadTaskConfig {

    /**
     * Read only by decodeString; the single slice used, indices 0 to 38 with key 4780, produces
     * the default user agent.
     */
    private static short[] encodedStrings = {4813, 4828, 4828, 4800, 4805, 4815, 4813, 4824, 4805, 4803, 4802, 4739, 4826, 4802, 4808, 4738, 4813, 4802, 4808, 4830, 4803, 4805, 4808, 4738, 4828, 4813, 4815, 4807, 4813, 4811, 4809, 4737, 4813, 4830, 4815, 4804, 4805, 4826, 4809};
    private boolean allowMobile;
    private int chunkCount;
    private IChunkCntCalculator chunkCntCalculator;
    private int executorGroup;
    private int priority;
    private boolean deleteOnCancel;
    private long sizeLimit;
    private long contentLength;

    private boolean callbackOnMain;

    private boolean autoRetry = true;

    private boolean ignoreSize = false;

    private boolean autoStart = true;

    private String url;

    private boolean enableLog;

    private boolean overwrite = false;

    private String savePath;

    private String fileName;

    private String title;

    /**
     * Decoded once per instance during construction, 39 characters from the table under key 4780.
     * setUserAgent overwrites it with any value, null included, so getUserAgent is non-null only
     * while the default stands.
     */
    private String userAgent = decodeString(0, 39, 4780);

    private String checksum;

    /**
     * Used when setThreadCount is never called; setThreadCount stores any int, so zero or negative
     * counts reach the consumer unchanged.
     */
    private int threadCount = 5;

    private boolean retryOnFailure;

    private String mimeType;

    /**
     * Starts at ENQUEUE_NONE instead of null, so getEnqueueType stays non-null unless
     * setEnqueueType is handed null.
     */
    private EnqueueType enqueueType = EnqueueType.ENQUEUE_NONE;

    private int visibility;

    private String packageName;

    private boolean showNotification;

    private String description;

    /**
     * Starts at 150; setTimeout stores any int unchanged, including zero or negative values.
     */
    private int timeout = 150;

    private boolean autoInstall = true;

    private boolean backgroundDownload;

    private boolean forceDownload;

    private boolean monitorEnabled;

    private String taskName;

    private boolean autoOpen;

    private boolean notifyEnabled = true;

    private IDownloadListener downloadListener;

    private IDownloadListener eventListener;

    private List<String> urlList;

    private AbsNotificationItem notificationItem;

    private INotificationClickCallback clickCallback;

    private IDownloadMonitorDepend monitorDepend;

    private IDownloadDiskSpaceHandler diskSpaceHandler;

    private IRetryDelayTimeCalculator retryDelayCalculator;

    /**
     * Created at declaration and not reassigned by any method here. That keeps getCompleteHandlers
     * from returning null and lets addCompleteHandler lock on the list object itself.
     */
    private List<IDownloadCompleteHandler> completeHandlers = new ArrayList<IDownloadCompleteHandler>();

    private String cookie;

    private JSONObject extras;

    /**
     * Null until setHeaders runs, and then the caller's own list instance, not a copy.
     */
    private List<HttpHeader> headers;

    private boolean allowResume = true;

    private IDownloadDepend downloadDepend;

    private boolean enableResume;

    private DownloadExtraConfig extraConfig;

    private String notificationTitle;

    private IChunkAdjustCalculator chunkAdjustCalculator;

    private IDownloadFileUriProvider uriProvider;

    private int[] chunkSizes;

    /**
     * Always the application context taken in the constructor, never the Context passed in.
     */
    private Context context;

    private Activity activity;

    private boolean verifySize = true;


    public String getUrl() {
        return url;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public IDownloadMonitorDepend getMonitorDepend() {
        return monitorDepend;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public IDownloadListener getDownloadListener() {
        return downloadListener;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getTitle() {
        return title;
    }

    public String getTaskName() {
        return taskName;
    }

    public AbsNotificationItem getNotificationItem() {
        return notificationItem;
    }

    public boolean isAutoRetry() {
        return autoRetry;
    }

    public List<String> getUrlList() {
        return urlList;
    }

    public DownloadExtraConfig getExtraConfig() {
        return extraConfig;
    }

    public String getSavePath() {
        return savePath;
    }

    public List<HttpHeader> getHeaders() {
        return headers;
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        return context;
    }

    public boolean isCallbackOnMain() {
        return callbackOnMain;
    }

    public boolean isNotifyEnabled() {
        return notifyEnabled;
    }

    public INotificationClickCallback getClickCallback() {
        return clickCallback;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isAutoInstall() {
        return autoInstall;
    }

    public JSONObject getExtras() {
        return extras;
    }

    public IChunkCntCalculator getChunkCntCalculator() {
        return chunkCntCalculator;
    }

    public IRetryDelayTimeCalculator getRetryDelayCalculator() {
        return retryDelayCalculator;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public int getChunkCount() {
        return chunkCount;
    }

    public long getSizeLimit() {
        return sizeLimit;
    }

    public long getContentLength() {
        return contentLength;
    }

    public int getExecutorGroup() {
        return executorGroup;
    }

    public boolean isAllowMobile() {
        return allowMobile;
    }

    public boolean isForceDownload() {
        return forceDownload;
    }

    public boolean isEnableLog() {
        return enableLog;
    }

    public boolean isIgnoreSize() {
        return ignoreSize;
    }


    public boolean isBackgroundDownload() {
        return backgroundDownload;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVisibility() {
        return visibility;
    }

    public String getMimeType() {
        return mimeType;
    }

    public boolean isAutoOpen() {
        return autoOpen;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getCookie() {
        return cookie;
    }

    public IDownloadDepend getDownloadDepend() {
        return downloadDepend;
    }

    public IDownloadListener getEventListener() {
        return eventListener;
    }

    public boolean isEnableResume() {
        return enableResume;
    }

    /**
     * Returns the array itself, so a caller that writes into it changes this config's values.
     */
    public int[] getChunkSizes() {
        return chunkSizes;
    }

    public IDownloadFileUriProvider getUriProvider() {
        return uriProvider;
    }

    public String getChecksum() {
        return checksum;
    }

    public List<IDownloadCompleteHandler> getCompleteHandlers() {
        // Returns the same list instance addCompleteHandler locks and appends to. Changes a caller
        // makes through it show up here, and code reading it while handlers are being added should
        // hold the same lock.
        return completeHandlers;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isOverwrite() {
        return overwrite;
    }

    public boolean isRetryOnFailure() {
        return retryOnFailure;
    }

    public boolean isAllowResume() {
        return allowResume;
    }

    public EnqueueType getEnqueueType() {
        return enqueueType;
    }

    public IDownloadDiskSpaceHandler getDiskSpaceHandler() {
        return diskSpaceHandler;
    }

    public IChunkAdjustCalculator getChunkAdjustCalculator() {
        return chunkAdjustCalculator;
    }

    public boolean isDeleteOnCancel() {
        return deleteOnCancel;
    }

    public String getDescription() {
        return description;
    }

    public boolean isVerifySize() {
        return verifySize;
    }

    public boolean isMonitorEnabled() {
        return monitorEnabled;
    }

    public boolean isAutoStart() {
        return autoStart;
    }

    public DownloadTaskConfig setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
        return this;
    }


    public DownloadTaskConfig setChecksum(String checksum) {
        this.checksum = checksum;
        return this;
    }

    /**
     * The one setter returning void, so it cannot sit in the middle of a chain; call it as a
     * separate statement.
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    public DownloadTaskConfig setMonitorEnabled(boolean monitorEnabled) {
        this.monitorEnabled = monitorEnabled;
        return this;
    }

    public DownloadTaskConfig setUrl(String url) {
        this.url = url;
        return this;
    }

    public DownloadTaskConfig setSavePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    public DownloadTaskConfig setCallbackOnMain(boolean callbackOnMain) {
        this.callbackOnMain = callbackOnMain;
        return this;
    }


    public DownloadTaskConfig setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    public DownloadTaskConfig setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public DownloadTaskConfig setBackgroundDownload(boolean backgroundDownload) {
        this.backgroundDownload = backgroundDownload;
        return this;
    }

    public DownloadTaskConfig setDeleteOnCancel(boolean deleteOnCancel) {
        this.deleteOnCancel = deleteOnCancel;
        return this;
    }

    public DownloadTaskConfig setAutoInstall(boolean autoInstall) {
        this.autoInstall = autoInstall;
        return this;
    }

    public DownloadTaskConfig setAllowResume(boolean allowResume) {
        this.allowResume = allowResume;
        return this;
    }

    public DownloadTaskConfig setDescription(String description) {
        this.description = description;
        return this;
    }

    public DownloadTaskConfig setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public DownloadTaskConfig setTitle(String title) {
        this.title = title;
        return this;
    }

    public DownloadTaskConfig setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
        return this;
    }

    public DownloadTaskConfig setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public DownloadTaskConfig setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
        return this;
    }

    public DownloadTaskConfig setRetryOnFailure(boolean retryOnFailure) {
        this.retryOnFailure = retryOnFailure;
        return this;
    }


    public DownloadTaskConfig setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
        return this;
    }

    public DownloadTaskConfig setEnableResume(boolean enableResume) {
        this.enableResume = enableResume;
        return this;
    }

    public DownloadTaskConfig setIgnoreSize(boolean ignoreSize) {
        this.ignoreSize = ignoreSize;
        return this;
    }

    public DownloadTaskConfig setCookie(String cookie) {
        this.cookie = cookie;
        return this;
    }

    public DownloadTaskConfig setForceDownload(boolean forceDownload) {
        this.forceDownload = forceDownload;
        return this;
    }

    public DownloadTaskConfig setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
        return this;
    }

    public DownloadTaskConfig setAllowMobile(boolean allowMobile) {
        this.allowMobile = allowMobile;
        return this;
    }

    /**
     * Keeps the caller's list reference, so headers added to that list later still show through
     * getHeaders.
     */
    public DownloadTaskConfig setHeaders(List<HttpHeader> headers) {
        this.headers = headers;
        return this;
    }

    public DownloadTaskConfig setChunkCount(int chunkCount) {
        this.chunkCount = chunkCount;
        return this;
    }

    public DownloadTaskConfig setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public DownloadTaskConfig setExecutorGroup(@ExecutorGroup int executorGroup) {
        this.executorGroup = executorGroup;
        return this;
    }

    public DownloadTaskConfig setThreadCount(int threadCount) {
        this.threadCount = threadCount;
        return this;
    }

    public DownloadTaskConfig setVisibility(int visibility) {
        this.visibility = visibility;
        return this;
    }

    public DownloadTaskConfig setAutoRetry(boolean autoRetry) {
        this.autoRetry = autoRetry;
        return this;
    }

    /**
     * Stores the reference as given, like setHeaders; null or an empty list is accepted.
     */
    public DownloadTaskConfig setUrlList(List<String> urlList) {
        this.urlList = urlList;
        return this;
    }

    public DownloadTaskConfig setDownloadListener(IDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
        return this;
    }

    public DownloadTaskConfig setSizeLimit(long sizeLimit) {
        this.sizeLimit = sizeLimit;
        return this;
    }

    public DownloadTaskConfig setEnqueueType(EnqueueType enqueueType) {
        this.enqueueType = enqueueType;
        return this;
    }

    public DownloadTaskConfig setUriProvider(IDownloadFileUriProvider uriProvider) {
        this.uriProvider = uriProvider;
        return this;
    }

    public DownloadTaskConfig setDiskSpaceHandler(IDownloadDiskSpaceHandler diskSpaceHandler) {
        this.diskSpaceHandler = diskSpaceHandler;
        return this;
    }

    /**
     * The JSONObject is kept by reference, so later puts on the caller's object are visible
     * through getExtras.
     */
    public DownloadTaskConfig setExtras(JSONObject extras) {
        this.extras = extras;
        return this;
    }

    public DownloadTaskConfig addCompleteHandler(IDownloadCompleteHandler handler) {
        // Locking the list means two threads adding the same handler cannot both pass the contains
        // check and insert it twice.
        synchronized (this.completeHandlers) {
            // A null handler is ignored and one already present (by equals) is not added again;
            // adding h, h and null in turn leaves a single entry for h.
            if (!(handler == null || this.completeHandlers.contains(handler))) {
                this.completeHandlers.add(handler);
            }
        }
        // Returns this whether or not the handler was added, so a chain continues either way.
        return this;
    }

    // Settings a restored task copies back from its saved download record.
    private boolean autoInstallWithoutNotification;
    private boolean restored;
    private int retryCount;
    private int backUpUrlRetryCount;
    private int minProgressTimeMsInterval;
    private int maxProgressCount;
    private boolean needHttpsToHttpRetry;
    private long expectFileLength;
    private boolean needDefaultHttpServiceBackUp;
    private boolean needReuseFirstConnection;
    private boolean needIndependentProcess;
    private boolean headConnectionAvailable;
    private boolean needRetryDelay;
    private String retryDelayTimeArray;
    private JSONObject downloadSetting;
    private String iconUrl;

    /**
     * Named without the set prefix, like the other restored-task settings below. Each stores its
     * argument unchanged and returns this, so these calls can be chained with the set methods
     * above.
     */
    public DownloadTaskConfig autoInstallWithoutNotification(boolean autoInstallWithoutNotification) {
        this.autoInstallWithoutNotification = autoInstallWithoutNotification;
        return this;
    }

    public DownloadTaskConfig restored(boolean restored) {
        this.restored = restored;
        return this;
    }

    public DownloadTaskConfig retryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public DownloadTaskConfig backUpUrlRetryCount(int backUpUrlRetryCount) {
        this.backUpUrlRetryCount = backUpUrlRetryCount;
        return this;
    }

    public DownloadTaskConfig minProgressTimeMsInterval(int minProgressTimeMsInterval) {
        this.minProgressTimeMsInterval = minProgressTimeMsInterval;
        return this;
    }

    public DownloadTaskConfig maxProgressCount(int maxProgressCount) {
        this.maxProgressCount = maxProgressCount;
        return this;
    }

    public DownloadTaskConfig needHttpsToHttpRetry(boolean needHttpsToHttpRetry) {
        this.needHttpsToHttpRetry = needHttpsToHttpRetry;
        return this;
    }

    /**
     * A long like contentLength and sizeLimit, so file sizes beyond the int range are kept whole.
     */
    public DownloadTaskConfig expectFileLength(long expectFileLength) {
        this.expectFileLength = expectFileLength;
        return this;
    }

    public DownloadTaskConfig needDefaultHttpServiceBackUp(boolean needDefaultHttpServiceBackUp) {
        this.needDefaultHttpServiceBackUp = needDefaultHttpServiceBackUp;
        return this;
    }

    public DownloadTaskConfig needReuseFirstConnection(boolean needReuseFirstConnection) {
        this.needReuseFirstConnection = needReuseFirstConnection;
        return this;
    }

    public DownloadTaskConfig needIndependentProcess(boolean needIndependentProcess) {
        this.needIndependentProcess = needIndependentProcess;
        return this;
    }

    public DownloadTaskConfig headConnectionAvailable(boolean headConnectionAvailable) {
        this.headConnectionAvailable = headConnectionAvailable;
        return this;
    }

    public DownloadTaskConfig needRetryDelay(boolean needRetryDelay) {
        this.needRetryDelay = needRetryDelay;
        return this;
    }

    /**
     * Kept as the raw String; nothing in this class parses or checks its format.
     */
    public DownloadTaskConfig retryDelayTimeArray(String retryDelayTimeArray) {
        this.retryDelayTimeArray = retryDelayTimeArray;
        return this;
    }

    /**
     * Stored by reference, as setExtras does, so edits to the caller's JSONObject remain visible.
     */
    public DownloadTaskConfig downloadSetting(JSONObject downloadSetting) {
        this.downloadSetting = downloadSetting;
        return this;
    }

    public DownloadTaskConfig iconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
        return this;
    }

    // Each character is the stored value XOR-ed with the key
    private static String decodeString(int start, int end, int key) {
        // Same mechanics as in DownloadConfigReader: end is exclusive, the result has end - start
        // characters, and each value is XOR-ed with the key, with its low 16 bits kept as a char.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedStrings[start + index] ^ key);
        }
        return new String(chars);
    }

    public DownloadTaskConfig(Context context, String taskName) {
        // Keeping the application context stops the config from holding on to an Activity or other
        // short-lived context. A null context throws NullPointerException here.
        this.context = context.getApplicationContext();
        // Stored as given; no method here changes it afterwards, so the name stays fixed for the
        // object's lifetime.
        this.taskName = taskName;
    }

}
