/*
 * Holds the saved state of one ad-driven app download: ad identity, app metadata, click and open
 * counters, progress and status, and a set of UI switches. An instance is built in one of two
 * ways. The public constructors capture a DownloadModel, DownloadEventConfig and
 * DownloadController together with the current time. The static fromJson rebuilds an instance from
 * a JSONObject written earlier by toJson. Every JSON key is assembled at runtime by decodeString
 * from the STRING_DATA table. Going the other way, the build* methods turn the stored fields back
 * into new model, event-config and controller objects, which the AdEventTarget getters hand out.
 * Exceptions during JSON conversion go to the host monitor and are not rethrown.
 */
package com.ss.android.downloadad.api.model;

import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.download.api.model.DeepLink;
import com.ss.android.downloadlib.jump.JsonUtils;
import com.ss.android.downloadad.api.constant.AdBaseConstants;
import com.ss.android.downloadad.api.download.AdDownloadController;
import com.ss.android.downloadad.api.download.AdDownloadEventConfig;
import com.ss.android.downloadad.api.download.AdDownloadModel;
import com.ss.android.downloadlib.addownload.AdDownloadHost;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Mutable state object with no locking apart from the two synchronized counter increments and the
 * two AtomicBoolean flags, so callers on several threads coordinate other fields themselves.
 */
public class DownloadAdInfo implements AdEventTarget {

    /**
     * Copied from the model's getId in the constructor and written by toJson, so it survives a
     * JSON round trip.
     */
    private long adId;
    private long extraValue;
    private String logExtra;
    /**
     * The initializer value 1 holds only for objects that are never loaded; fromJson calls optInt
     * with no default, so a missing key sets channel to 0.
     */
    private int channel = 1;
    private String packageName;
    /**
     * Defaults to true, and fromJson passes true as the optBoolean default, so a record without
     * this key still counts as an ad.
     */
    private boolean ad = true;
    private boolean enableBackDialog = false;//是否开启下载弹窗
    private int clickCount = 0;
    private int openCount = 0;
    /**
     * Written and read through toJson and fromJson; openCount, not this flag, tracks how many
     * opens happened.
     */
    private boolean opened = false;
    /**
     * Filled from model.shouldDownloadWithPatchApply in the constructor; it is persisted but not
     * passed on by buildDownloadModel.
     */
    private boolean shouldPatchApply = false;//同模型类的shouldPatchApply
    private boolean enableNewActivity = true;
    private boolean enableDownloadPage = true;
    /**
     * Protected, not private; toJson stores it as the integer 1 or 0, and fromJson treats only the
     * value 1 as true.
     */
    protected boolean enableAH = true;
    /**
     * Same 1/0 encoding as enableAH; both are handed to buildDownloadController.
     */
    protected boolean enableAM = true;
    /**
     * Final so every holder shares the same flag object; fromJson restores it with set instead of
     * replacing it, and toJson reads it with get.
     */
    public final AtomicBoolean hasNotified = new AtomicBoolean(false);
    public final AtomicBoolean hasResumed = new AtomicBoolean(false);
    /**
     * Annotated with the FunnelType constant set; 1 is both the field default and the fromJson
     * fallback.
     */
    @AdBaseConstants.FunnelType
    private int funnelType = 1;
    /**
     * Set through setEnableComplianceDialog, not a setter named after the field; it defaults to
     * true both here and in fromJson.
     */
    private boolean showCompliance = true;
    /**
     * -1 means no open time has been set. Neither toJson nor fromJson touches it, so a reloaded
     * object starts again at -1.
     */
    private long openTime = -1;
    /**
     * Stored separately from sizeBytes; each is written by toJson and restored through
     * JsonUtils.getLong.
     */
    private long fileSize;
    private boolean flag;
    private boolean skipDialog;

    /**
     * Copied from controller.getLinkMode and handed back to buildDownloadController.
     */
    private int linkMode;
    private boolean completed;
    /**
     * An integer written and restored as-is; the class does not check its range.
     */
    private int progress;

    private boolean hasFailed;
    private String clickButtonTag;
    private String deepLinkWebUrl;
    /**
     * Holds the same reference the model returned; it is written into toJson as a nested object
     * and read back with optJSONObject.
     */
    private JSONObject extra;
    private String downloadUrl;
    private String appName;
    private int versionCode;
    private boolean v3Event;

    /**
     * Only set by the constructor when the model is an AdDownloadModel; otherwise it stays null
     * until fromJson or setTaskKey sets it.
     */
    private String taskKey;

    private String deepLinkOpenUrl;
    private int modelType;
    private String appIcon;
    private String reportKey;

    private boolean launched;
    private long sizeBytes;
    private long lastUpdateTime;
    private boolean hidden;

    /**
     * Transient and left out of toJson, so it is lost when the object is saved and reloaded in
     * either form.
     */
    private transient boolean dirty;
    private String versionName;
    private String mimeType;
    private String refer;
    private boolean autoDownloadOnCardShow;
    /**
     * The two-argument-plus-controller constructor leaves this at 0; the four-argument constructor
     * takes it from its last parameter.
     */
    private int scene;
    private String message;
    private int downloadStatus;
    private long eventTime;

    /**
     * The constructor sets it to the creation time; after that it only changes through
     * setStartTime, which ignores values of 0 or below.
     */
    private long startTime;
    /**
     * 0 means no custom time; getEffectiveTime and toJson then fall back to startTime.
     */
    private long customTime;

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }


    public void setAutoDownloadOnCardShow(boolean autoDownloadOnCardShow) {
        this.autoDownloadOnCardShow = autoDownloadOnCardShow;
    }


    public long getOpenTime() {
        return openTime;
    }

    public boolean getShouldPatchApply() {
        return shouldPatchApply;
    }


    public void setFunnelType(int funnelType) {
        this.funnelType = funnelType;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public boolean getResumable() {
        // Reads a field declared below; the declaration order of fields has no effect on
        // initialization here because none of them depend on each other.
        return resumable;
    }

    /**
     * pendingTask, resumable and retryCount are plain fields; only retryCount is written by
     * toJson.
     */
    private boolean pendingTask;
    private boolean resumable;
    private int retryCount;

    public boolean getCompleted() {
        return completed;
    }

    /**
     * Writes the persisted fields under decoded keys into a new JSONObject, using the key slices
     * that run from 732 to 1462 in STRING_DATA. Four switches (enableNewActivity,
     * enableDownloadPage, enableAH, enableAM) are written as integers 1 or 0, not as booleans.
     * Fields such as dirty, openTime, launched, hidden, resumable, pendingTask, active,
     * autoInstall and downloadId are not written.
     */
    public JSONObject toJson() {
        JSONObject jsonObj = new JSONObject();
        try {
            // The calls are chained, so if one put throws, the keys after it are not added.
            jsonObj.put(decodeString(732, 735, 1881), this.adId)
                    .put(decodeString(735, 744, 6760), this.extraValue)
                    .put(decodeString(744, 753, 1519), this.logExtra)
                    .put(decodeString(753, 768, 12122), this.channel)
                    .put(decodeString(768, 780, 4229), this.packageName)
                    .put(decodeString(780, 785, 1076), this.ad)
                    .put(decodeString(785, 795, 5619), this.startTime)
                    .put(decodeString(795, 802, 1903), this.extra)
                    .put(decodeString(802, 814, 8187), this.versionCode)
                    .put(decodeString(814, 826, 6803), this.versionName)
                    .put(decodeString(826, 837, 5279), this.scene)
                    .put(decodeString(837, 847, 2568), this.v3Event)
                    .put(decodeString(847, 853, 11715), this.retryCount)
                    .put(decodeString(853, 862, 3126), this.clickButtonTag)
                    .put(decodeString(862, 873, 4541), this.refer)
                    .put(decodeString(873, 885, 10447), this.downloadUrl)
                    .put(decodeString(885, 902, 7075), this.enableBackDialog)
                    .put(decodeString(902, 922, 7277), this.hasNotified.get())
                    .put(decodeString(922, 950, 5233), this.hasResumed.get())
                    .put(decodeString(950, 968, 1634), this.progress)
                    .put(decodeString(968, 985, 4267), this.reportKey)
                    .put(decodeString(985, 993, 3999), this.deepLinkOpenUrl)
                    .put(decodeString(993, 1002, 3049), this.linkMode)
                    .put(decodeString(1002, 1015, 3902), this.downloadMode)
                    .put(decodeString(1015, 1025, 358), this.modelType)
                    .put(decodeString(1025, 1033, 2270), this.appName)
                    .put(decodeString(1033, 1041, 3868), this.appIcon)
                    .put(decodeString(1041, 1061, 4240), this.clickCount)
                    .put(decodeString(1061, 1086, 1858), this.customTime == 0L ? this.startTime : this.customTime)
                    .put(decodeString(1086, 1102, 6455), this.openCount)
                    .put(decodeString(1102, 1118, 5500), this.fileSize)
                    .put(decodeString(1118, 1136, 5028), this.sizeBytes)
                    .put(decodeString(1136, 1158, 5603), this.downloadStatus)
                    .put(decodeString(1158, 1175, 5362), this.opened)
                    .put(decodeString(1175, 1190, 3553), this.mimeType)
                    .put(decodeString(1190, 1210, 4911), this.shouldPatchApply)
                    .put(decodeString(1210, 1230, 2883), this.message)
                    .put(decodeString(1230, 1247, 7228), this.eventTime)
                    .put(decodeString(1247, 1264, 3169), this.lastUpdateTime)
                    .put(decodeString(1264, 1286, 3800), this.hasFailed)
                    .put(decodeString(1286, 1296, 4193), this.funnelType)
                    .put(decodeString(1296, 1302, 5606), this.deepLinkWebUrl)
                    .put(decodeString(1302, 1328, 3717), this.showCompliance)
                    .put(decodeString(1328, 1352, 2010), this.autoDownloadOnCardShow)
                    .put(decodeString(1352, 1371, 5938), this.enableNewActivity ? 1 : 0)
                    .put(decodeString(1371, 1383, 3906), this.enableDownloadPage ? 1 : 0)
                    .put(decodeString(1383, 1392, 1235), this.enableAH ? 1 : 0)
                    .put(decodeString(1392, 1401, 1591), this.enableAM ? 1 : 0).putOpt(decodeString(1401, 1428, 6941), this.skipDialog)
                    .put(decodeString(1428, 1436, 5621), this.taskKey);
        } catch (Exception e) {
            // The exception is reported instead of thrown, and the caller still gets whatever keys
            // were added before the failure.
            AdDownloadHost.getMonitor().reportException(e, decodeString(1436, 1462, 798));
        }

        // Never null; on failure it may be partly filled.
        return jsonObj;
    }

    /**
     * FROM JSON
     *
     * @param jsonObject json
     */
    public static DownloadAdInfo fromJson(JSONObject jsonObject) {
        // A null input gives a null result, not an empty object.
        if (jsonObject == null) return null;
        // Uses the private constructor, so field initializers such as channel = 1 and ad = true
        // apply first and are then overwritten by the values read below.
        DownloadAdInfo downloadAdInfo = new DownloadAdInfo();
        try {
            // Keys for reading come from the 0 to 732 slices of STRING_DATA, a different range
            // from the one toJson uses.
            downloadAdInfo.setAdId(JsonUtils.getLong(jsonObject, decodeString(0, 3, 4024)));
            downloadAdInfo.setExtraValue(JsonUtils.getLong(jsonObject, decodeString(3, 12, 7724)));
            downloadAdInfo.setLogExtra(jsonObject.optString(decodeString(12, 21, 1863)));
            downloadAdInfo.setChannel(jsonObject.optInt(decodeString(21, 36, 8744)));
            downloadAdInfo.setPackageName(jsonObject.optString(decodeString(36, 48, 5957)));
            // An explicit default of true keeps a record without this key marked as an ad.
            downloadAdInfo.setAd(jsonObject.optBoolean(decodeString(48, 53, 4940), true));
            // setStartTime skips values of 0 or below, so a missing or zero value leaves startTime
            // at 0 on this freshly built object.
            downloadAdInfo.setStartTime(JsonUtils.getLong(jsonObject, decodeString(53, 63, 3464)));
            downloadAdInfo.setVersionCode(jsonObject.optInt(decodeString(63, 75, 7637)));
            downloadAdInfo.setVersionName(jsonObject.optString(decodeString(75, 87, 1715)));
            downloadAdInfo.setScene(jsonObject.optInt(decodeString(87, 98, 709)));
            downloadAdInfo.setV3Event(jsonObject.optBoolean(decodeString(98, 108, 6571)));
            downloadAdInfo.setRetryCount(jsonObject.optInt(decodeString(108, 114, 6160)));
            downloadAdInfo.setClickButtonTag(jsonObject.optString(decodeString(114, 123, 3479)));
            downloadAdInfo.setRefer(jsonObject.optString(decodeString(123, 134, 3236)));
            downloadAdInfo.setDownloadUrl(jsonObject.optString(decodeString(134, 146, 597)));
            downloadAdInfo.setEnableBackDialog(jsonObject.optBoolean(decodeString(146, 163, 327)));
            // The final AtomicBoolean objects are kept; only their values are set from the JSON.
            downloadAdInfo.hasNotified.set(jsonObject.optBoolean(decodeString(163, 183, 1867)));
            downloadAdInfo.hasResumed.set(jsonObject.optBoolean(decodeString(183, 211, 3739)));
            downloadAdInfo.setProgress(jsonObject.optInt(decodeString(211, 229, 8710)));
            downloadAdInfo.setReportKey(jsonObject.optString(decodeString(229, 246, 4718)));
            downloadAdInfo.setDeepLinkOpenUrl(jsonObject.optString(decodeString(246, 254, 1408)));
            downloadAdInfo.setLinkMode(jsonObject.optInt(decodeString(254, 263, 6103)));
            downloadAdInfo.setDownloadMode(jsonObject.optInt(decodeString(263, 276, 5390)));
            downloadAdInfo.setModelType(jsonObject.optInt(decodeString(276, 286, 3757)));
            downloadAdInfo.setAppName(jsonObject.optString(decodeString(286, 294, 5860)));
            downloadAdInfo.setAppIcon(jsonObject.optString(decodeString(294, 302, 291)));
            // The explicit 0 default matches what optInt would return anyway.
            downloadAdInfo.setClickCount(jsonObject.optInt(decodeString(302, 322, 3012), 0));
            // If this reads back 0, getEffectiveTime falls back to startTime.
            downloadAdInfo.setCustomTime(JsonUtils.getLong(jsonObject, decodeString(322, 347, 7028)));
            downloadAdInfo.setOpenCount(jsonObject.optInt(decodeString(347, 363, 8497)));
            downloadAdInfo.setFileSize(JsonUtils.getLong(jsonObject, decodeString(363, 379, 6365)));
            downloadAdInfo.setSizeBytes(JsonUtils.getLong(jsonObject, decodeString(379, 397, 6254)));
            downloadAdInfo.setDownloadStatus(jsonObject.optInt(decodeString(397, 419, 6903)));
            downloadAdInfo.setMessage(jsonObject.optString(decodeString(419, 439, 806)));
            // Unlike the other long fields, these two use optLong directly instead of
            // JsonUtils.getLong.
            downloadAdInfo.setLastUpdateTime(jsonObject.optLong(decodeString(439, 456, 7064)));
            downloadAdInfo.setEventTime(jsonObject.optLong(decodeString(456, 473, 7564)));
            downloadAdInfo.setOpened(jsonObject.optBoolean(decodeString(473, 490, 7053)));
            downloadAdInfo.setMimeType(jsonObject.optString(decodeString(490, 505, 9067)));

            downloadAdInfo.setShouldPatchApply(jsonObject.optBoolean(decodeString(505, 525, 5200)));
            downloadAdInfo.setHasFailed(jsonObject.optBoolean(decodeString(525, 547, 2607)));
            // Default 1 matches the field initializer, so records without the key keep funnel type
            // 1.
            downloadAdInfo.setFunnelType(jsonObject.optInt(decodeString(547, 557, 3342), 1));
            downloadAdInfo.setDeepLinkWebUrl(jsonObject.optString(decodeString(557, 563, 9246)));
            // Stored under the compliance key and restored with a default of true.
            downloadAdInfo.setEnableComplianceDialog(jsonObject.optBoolean(decodeString(563, 589, 9102), true));
            downloadAdInfo.setAutoDownloadOnCardShow(jsonObject.optBoolean(decodeString(589, 613, 178)));

            // Each switch is true only when the stored integer is exactly 1. For example, a stored
            // 1 gives true, a stored 0 gives false, a stored 2 gives false, and a missing key
            // falls back to 1 and gives true.
            downloadAdInfo.setEnableNewActivity(jsonObject.optInt(decodeString(613, 632, 6463), 1) == 1);
            downloadAdInfo.setEnableDownloadPage(jsonObject.optInt(decodeString(632, 644, 5129), 1) == 1);
            downloadAdInfo.setEnableAH(jsonObject.optInt(decodeString(644, 653, 9836), 1) == 1);
            downloadAdInfo.setEnableAM(jsonObject.optInt(decodeString(653, 662, 4880), 1) == 1);
            // optJSONObject gives null when the key is missing or the value is not an object, so
            // extra may be null after loading.
            downloadAdInfo.setExtra(jsonObject.optJSONObject(decodeString(662, 669, 5396)));
            // toJson writes this with putOpt, and a missing key reads back as false.
            downloadAdInfo.setSkipDialog(jsonObject.optBoolean(decodeString(669, 696, 1905)));
            downloadAdInfo.setTaskKey(jsonObject.optString(decodeString(696, 704, 6893)));
        } catch (Exception e) {
            // The exception is reported and the partly filled object is still returned; setters
            // that ran before the failure keep their values.
            AdDownloadHost.getMonitor().reportException(e, decodeString(704, 732, 6115));
        }

        // Returned even after a failure, so callers cannot tell from the result alone whether
        // every field was restored.
        return downloadAdInfo;
    }


    public void setAdId(long id) {
        this.adId = id;
    }


    public void setExtraValue(long value) {
        this.extraValue = value;
    }

    public void setLogExtra(String logExtra) {
        this.logExtra = logExtra;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAd(boolean ad) {
        this.ad = ad;
    }


    public void setEnableBackDialog(boolean enableBackDialog) {
        this.enableBackDialog = enableBackDialog;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }



    public void setCompleted(boolean completed) {
        this.completed = completed;
    }


    /**
     * Not persisted, so the value lasts only as long as this instance.
     */
    public void setOpenTime(long openTime) {
        this.openTime = openTime;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }


    /**
     * Stores the text of the latest message, which toJson and fromJson carry.
     */
    public void setMessage(String message2) {
        this.message = message2;
    }

    public String getMessage() {
        return message;
    }


    public void setResumable(boolean resumable) {
        this.resumable = resumable;
    }


    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /**
     * The setter's name differs from the field it writes (showCompliance), which is what toJson
     * persists and buildDownloadController reads.
     */
    public void setEnableComplianceDialog(boolean showCompliance) {
        this.showCompliance = showCompliance;
    }


    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getVersionCode() {
        return versionCode;
    }


    public void setScene(int scene) {
        this.scene = scene;
    }


    public void setV3Event(boolean v3Event) {
        this.v3Event = v3Event;
    }

    public void setClickButtonTag(String clickButtonTag) {
        this.clickButtonTag = clickButtonTag;
    }

    public void setRefer(String refer) {
        this.refer = refer;
    }

    public void setReportKey(String reportKey) {
        this.reportKey = reportKey;
    }

    public void setDeepLinkOpenUrl(String deepLinkOpenUrl) {
        this.deepLinkOpenUrl = deepLinkOpenUrl;
    }

    public void setDeepLinkWebUrl(String deepLinkWebUrl) {
        this.deepLinkWebUrl = deepLinkWebUrl;
    }

    public void setLinkMode(int linkMode) {
        this.linkMode = linkMode;
    }

    /**
     * Backs a field declared near the bottom of the class; it is persisted and passed to
     * buildDownloadController.
     */
    public void setDownloadMode(int downloadMode) {
        this.downloadMode = downloadMode;
    }

    public void setModelType(int modelType) {
        this.modelType = modelType;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }

    public void setCustomTime(long customTime) {
        this.customTime = customTime;
    }

    public void setSizeBytes(long sizeBytes) {
        this.sizeBytes = sizeBytes;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public void setShouldPatchApply(boolean shouldPatchApply) {
        this.shouldPatchApply = shouldPatchApply;
    }

    public void setEnableDownloadPage(boolean enableDownloadPage) {
        this.enableDownloadPage = enableDownloadPage;
    }

    public void setLaunched(boolean launched) {
        this.launched = launched;
    }

    public boolean getLaunched() {
        return launched;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setPendingTask(boolean pendingTask) {
        this.pendingTask = pendingTask;
    }

    /**
     * Backs a field declared further down; it is not written by toJson.
     */
    public void setAutoInstall(boolean autoInstall) {
        this.autoInstall = autoInstall;
    }


    /**
     * Reachable only from fromJson, which then fills the fields through setters.
     */
    private DownloadAdInfo() {
    }


    /**
     * Delegates with scene 0.
     */
    public DownloadAdInfo(DownloadModel downloadModel, DownloadEventConfig adEventConfig, DownloadController downloadController) {
        this(downloadModel, adEventConfig, downloadController, 0);
    }


    /**
     * The model, eventConfig and controller must not be null, because each is dereferenced with no
     * check. model.getDeepLink() is the only value checked for null.
     */
    public DownloadAdInfo(DownloadModel model,
                          DownloadEventConfig eventConfig,
                          DownloadController controller, int scene) {
        adId = model.getId();
        extraValue = model.getExtraValue();
        logExtra = model.getLogExtra();
        packageName = model.getPackageName();
        extra = model.getExtra();
        ad = model.isAd();
        versionCode = model.getVersionCode();
        versionName = model.getVersionName();
        downloadUrl = model.getDownloadUrl();
        // Without a deep link, both deep-link URLs stay null; buildDownloadModel still wraps them
        // in a DeepLink.
        if (model.getDeepLink() != null) {
            deepLinkOpenUrl = model.getDeepLink().getOpenUrl();
            deepLinkWebUrl = model.getDeepLink().getWebUrl();
        }
        modelType = model.getModelType();
        appName = model.getName();
        appIcon = model.getAppIcon();
        mimeType = model.getMimeType();
        // Only clickButtonTag, refer and the v3 flag are taken from the event config.
        clickButtonTag = eventConfig.getClickButtonTag();
        refer = eventConfig.getRefer();
        v3Event = eventConfig.isEnableV3Event();
        // Controller values copied here are the ones buildDownloadController later rebuilds, plus
        // autoDownloadOnCardShow and enableNewActivity, which it does not pass back.
        enableBackDialog = controller.isEnableBackDialog();
        linkMode = controller.getLinkMode();
        downloadMode = controller.getDownloadMode();
        showCompliance = controller.enableShowComplianceDialog();
        autoDownloadOnCardShow = controller.isAutoDownloadOnCardShow();
        enableNewActivity = controller.enableNewActivity();
        enableAH = controller.enableAH();
        enableAM = controller.enableAM();
        this.scene = scene;
        // Both times get the same timestamp, so getEffectiveTime returns startTime until
        // setCustomTime changes customTime.
        customTime = startTime = System.currentTimeMillis();
        shouldPatchApply = model.shouldDownloadWithPatchApply();
        // Plain DownloadModel implementations have no task key, so taskKey stays null for them.
        if (model instanceof AdDownloadModel) {
            taskKey = ((AdDownloadModel) model).getTaskKey();
        }
    }

    @Override
    public int getScene() {
        return scene;
    }

    public int getClickCount() {
        return clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    public int getOpenCount() {
        return openCount;
    }

    public void setOpenCount(int openCount) {
        this.openCount = openCount;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean getPendingTask() {
        return pendingTask;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Synchronized on the instance so that two threads incrementing at once do not lose a count;
     * setOpenCount itself is not synchronized.
     */
    public void incrementOpenCount() {
        synchronized (this) {
            openCount++;
        }
    }

    /**
     * Same locking as incrementOpenCount, on the same monitor.
     */
    public void incrementClickCount() {
        synchronized (this) {
            clickCount++;
        }
    }


    public boolean getOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }


    /**
     * Reflects only changes made through setDirty during this object's lifetime, since the field
     * is transient and not in the JSON.
     */
    public boolean getDirty() {
        return dirty;
    }


    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }


    public int getChannel() {
        return channel;
    }

    public boolean getHasFailed() {
        return hasFailed;
    }

    public void setHasFailed(boolean hasFailed) {
        this.hasFailed = hasFailed;
    }

    public boolean getHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setEnableNewActivity(boolean enableNewActivity) {
        this.enableNewActivity = enableNewActivity;
    }

    public void setEnableAH(boolean enableAH) {
        this.enableAH = enableAH;
    }

    public void setEnableAM(boolean enableAM) {
        this.enableAM = enableAM;
    }


    public void setExtra(JSONObject extra) {
        this.extra = extra;
    }

    public void setSkipDialog(boolean skipDialog) {
        this.skipDialog = skipDialog;
    }

    public boolean getSkipDialog() {
        return skipDialog;
    }

    public void setTaskKey(String taskKey) {
        this.taskKey = taskKey;
    }

    public String getTaskKey() {
        return taskKey;
    }

    @Override
    public String getClickButtonTag() {
        return clickButtonTag;
    }

    @Override
    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    @Override
    public boolean isAd() {
        return this.ad;
    }

    @Override
    public long getAdId() {
        return adId;
    }

    @Override
    public String getLogExtra() {
        return logExtra;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public JSONObject getExtra() {
        return extra;
    }

    @Override
    public String getRefer() {
        return refer;
    }

    @Override
    public boolean getV3Event() {
        return v3Event;
    }

    @Override
    public String getDeepLinkOpenUrl() {
        return deepLinkOpenUrl;
    }

    /**
     * Each call builds a new config object from the current fields through buildEventConfig.
     */
    @Override
    public DownloadEventConfig getDownloadEventConfig() {
        return buildEventConfig();
    }

    @Override
    public DownloadModel getDownloadModel() {
        // Each call builds a new model through buildDownloadModel, so later changes to this object
        // show up on the next call.
        return buildDownloadModel();
    }

    @Override
    public JSONObject getExtraJson() {
        // This class keeps none of the optional extra data this interface exposes, so these
        // getters return null and getExtraFlags returns -1.
        return null;
    }

    @Override
    public JSONObject getSettingsJson() {
        return null;
    }

    @Override
    public JSONObject getEventParamsJson() {
        return null;
    }

    @Override
    public List<String> getExtraStrings() {
        return null;
    }

    @Override
    public Object getExtraObject() {
        return null;
    }

    @Override
    public int getExtraFlags() {
        return -1;
    }

    @Override
    public int getFunnelType() {
        return funnelType;
    }

    @Override
    public DownloadController getDownloadController() {
        // Builds a new controller from the stored switches on every call.
        return buildDownloadController();
    }

    public boolean getEnableBackDialog() {
        return enableBackDialog;
    }

    public long getStartTime() {
        return this.startTime;
    }

    /**
     * Values of 0 or below are ignored, so the current startTime stays; for example,
     * setStartTime(0) after construction keeps the construction timestamp.
     */
    public void setStartTime(long startTime) {
        if (startTime > 0) {
            this.startTime = startTime;
        }

    }

    // Falls back to the start time when no custom time was recorded.
    public long getEffectiveTime() {
        long time = this.customTime;
        // For example, customTime 0 and startTime 5000 give 5000, while customTime 7000 gives 7000
        // whatever startTime holds. toJson writes the same choice.
        return time == 0L ? this.startTime : time;
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    private boolean active;

    public String getVersionName() {
        return versionName;
    }

    public String getReportKey() {
        return reportKey;
    }

    public long getEventTime() {
        return eventTime;
    }
    /**
     * Copied from the controller, persisted by toJson and handed back to buildDownloadController.
     */
    private int downloadMode;
    // The download engine's task id; 0 until a download of this ad is registered. Not persisted.
    private int downloadId;

    @Override
    public int getDownloadId() {
        return downloadId;
    }

    /**
     * Not written by toJson, so after fromJson the id reads 0 until it is set again.
     */
    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }
    /**
     * Rebuilds an AdDownloadModel from the stored identity, app metadata, URLs, task key and
     * deep-link URLs. The DeepLink is always created, even when both URLs are null, and its third
     * argument is passed as null. extra is handed over as the reference this object holds.
     */
    public AdDownloadModel buildDownloadModel() {
        return new AdDownloadModel.Builder().setAdId(adId).setExtraValue(extraValue)
                .setLogExtra(logExtra).setPackageName(packageName).setExtra(extra)
                .setIsAd(ad).setVersionCode(versionCode).setVersionName(versionName)
                .setDownloadUrl(downloadUrl).setModelType(modelType)
                .setMimeType(mimeType).setAppName(appName).setAppIcon(appIcon)
                .setTaskKey(taskKey)
                .setDeepLink(new DeepLink(deepLinkOpenUrl, deepLinkWebUrl, null)).build();
    }

    public boolean getAutoInstall() {
        return this.autoInstall;
    }

    private boolean autoInstall;

    @Override
    public boolean getEnableNewActivity() {
        return enableNewActivity;
    }


    /**
     * Carries back exactly the three values the constructor took from the event config.
     */
    public AdDownloadEventConfig buildEventConfig() {
        return new AdDownloadEventConfig.Builder()
                .setClickButtonTag(clickButtonTag).setRefer(refer)
                .setIsEnableV3Event(v3Event).build();
    }


    public int getLinkMode() {
        return linkMode;
    }


    /**
     * Carries the back-dialog switch, link and download modes, compliance switch and the enableAH
     * and enableAM switches; the other controller values copied in the constructor are not passed
     * on.
     */
    public AdDownloadController buildDownloadController() {
        return new AdDownloadController.Builder().setIsEnableBackDialog(enableBackDialog)
                .setLinkMode(linkMode)
                .setDownloadMode(downloadMode)
                .setEnableShowComplianceDialog(showCompliance)
                .setEnableAH(enableAH).setEnableAM(enableAM).build();
    }


    @Override
    public long getExtraValue() {
        return this.extraValue;
    }

    /**
     * Each entry is one character code masked with an integer key; decodeString turns a slice of
     * entries into one string. fromJson uses the slices from 0 to 732, toJson uses those from 732
     * to 1462, and each end index is the next start.
     */
    private static short[] STRING_DATA = {4053, 4081, 4060, 7745, 7785, 7764, 7768, 7802, 7757, 7744, 7769, 7753, 1834, 1803,
            1832, 1824, 1794, 1855, 1843, 1845, 1830, 8773, 8812, 8775, 8799, 8774, 8772, 8775, 8777, 8780, 8827, 8796,
            8777, 8796, 8797, 8795, 5928, 5909, 5924, 5926, 5934, 5924, 5922, 5920, 5899, 5924, 5928, 5920, 4897, 4869,
            4927, 4877, 4904, 3557, 3548, 3553, 3557, 3565, 3547, 3580, 3561, 3557, 3576, 7608, 7555, 7600, 7591, 7590,
            7612, 7610, 7611, 7574, 7610, 7601, 7600, 1758, 1765, 1750, 1729, 1728, 1754, 1756, 1757, 1789, 1746, 1758,
            1750, 680, 641, 682, 690, 683, 681, 682, 676, 673, 652, 673, 6598, 6626, 6616, 6653, 6552, 6638, 6621, 6606,
            6597, 6623, 6269, 6211, 6259, 6261, 6270, 6261, 3578, 3538, 3553, 3570, 3577, 3555, 3523, 3574, 3568, 3273,
            3297, 3282, 3265, 3274, 3280, 3318, 3265, 3266, 3265, 3286, 568, 529, 570, 546, 571, 569, 570, 564, 561,
            512, 551, 569, 298, 258, 297, 294, 293, 299, 290, 261, 294, 292, 300, 259, 302, 294, 299, 296, 288, 1827,
            1834, 1848, 1816, 1838, 1829, 1839, 1794, 1829, 1848, 1855, 1834, 1831, 1831, 1805, 1826, 1829, 1826, 1848,
            1827, 3827, 3834, 3816, 3784, 3838, 3829, 3839, 3807, 3828, 3820, 3829, 3831, 3828, 3834, 3839, 3805, 3834,
            3826, 3831, 3838, 3839, 3805, 3826, 3829, 3834, 3831, 3831, 3810, 8811, 8778, 8807, 8821, 8818, 8768, 8807,
            8815, 8810, 8803, 8802, 8771, 8820, 8820, 8773, 8809, 8802, 8803, 4611, 4642, 4623, 4637, 4634, 4648, 4623,
            4615, 4610, 4619, 4618, 4651, 4636, 4636, 4643, 4637, 4617, 1517, 1487, 1520, 1509, 1518, 1493, 1522, 1516,
            6074, 6043, 6078, 6073, 6076, 6042, 6072, 6067, 6066, 5475, 5450, 5473, 5497, 5472, 5474, 5473, 5487, 5482,
            5443, 5473, 5482, 5483, 3776, 3808, 3778, 3785, 3784, 3777, 3833, 3796, 3805, 3784, 5769, 5797, 5780, 5780,
            5802, 5765, 5769, 5761, 334, 354, 339, 339, 362, 320, 332, 333, 2985, 2944, 2987, 2995, 2986, 2984, 2987,
            2981, 2976, 2946, 2981, 2989, 2984, 2977, 2976, 2960, 2989, 2985, 2977, 2999, 6937, 6950, 6929, 6935, 6929,
            6938, 6912, 6960, 6939, 6915, 6938, 6936, 6939, 6933, 6928, 6950, 6929, 6919, 6913, 6937, 6929, 6944, 6941,
            6937, 6929, 8540, 8562, 8541, 8536, 8530, 8538, 8545, 8528, 8516, 8514, 8532, 8549, 8536, 8540, 8532, 8514,
            6320, 6295, 6312, 6320, 6317, 6292, 6323, 6318, 6313, 6332, 6321, 6321, 6281, 6324, 6320, 6328, 6147, 6189,
            6159, 6144, 6157, 6155, 6146, 6183, 6144, 6173, 6170, 6159, 6146, 6146, 6202, 6151, 6147, 6155, 6810, 6843,
            6806, 6788, 6787, 6833, 6806, 6814, 6811, 6802, 6803, 6821, 6802, 6788, 6786, 6810, 6802, 6836, 6808, 6786,
            6809, 6787, 834, 841, 849, 840, 842, 841, 839, 834, 864, 847, 840, 847, 853, 846, 884, 835, 839, 853, 841,
            840, 7163, 7156, 7153, 7163, 7155, 7132, 7159, 7151, 7158, 7156, 7159, 7161, 7164, 7115, 7153, 7138, 7165,
            7663, 7648, 7653, 7663, 7655, 7624, 7651, 7675, 7650, 7648, 7651, 7661, 7656, 7640, 7653, 7649, 7657, 7136,
            7108, 7166, 7128, 7165, 7145, 7148, 7161, 7144, 7113, 7138, 7162, 7139, 7137, 7138, 7148, 7145, 8966, 8996,
            8985, 8962, 8972, 8962, 8965, 8998, 8962, 8966, 8974, 9023, 8978, 8987, 8974, 5181, 5145, 5155, 5120, 5169,
            5156, 5171, 5176, 5137, 5152, 5152, 5180, 5161, 5144, 5169, 5182, 5172, 5180, 5173, 5172, 2630, 2625, 2652,
            2651, 2638, 2627, 2627, 2670, 2633, 2651, 2634, 2653, 2668, 2627, 2634, 2638, 2625, 2684, 2655, 2638, 2636,
            2634, 3432, 3451, 3424, 3424, 3435, 3426, 3418, 3447, 3454, 3435, 9321, 9339, 9340, 9291, 9324, 9330, 9195,
            9184, 9199, 9196, 9186, 9195, 9181, 9190, 9185, 9209, 9165, 9185, 9187, 9214, 9186, 9191, 9199, 9184, 9197,
            9195, 9162, 9191, 9199, 9186, 9185, 9193, 219, 193, 243, 199, 198, 221, 246, 221, 197, 220, 222, 221, 211,
            214, 253, 220, 241, 211, 192, 214, 225, 218, 221, 197, 6490, 6481, 6494, 6493, 6483, 6490, 6496, 6481, 6490,
            6472, 6496, 6494, 6492, 6475, 6486, 6473, 6486, 6475, 6470, 5228, 5223, 5224, 5227, 5221, 5228, 5206, 5241,
            5224, 5244, 5242, 5228, 9737, 9730, 9741, 9742, 9728, 9737, 9779, 9741, 9732, 4981, 4990, 4977, 4978, 4988,
            4981, 4943, 4977, 4989, 5497, 5457, 5484, 5472, 5478, 5493, 5479, 1816, 1823, 1797, 1812, 1823, 1797, 1838,
            1819, 1796, 1820, 1793, 1838, 1811, 1795, 1822, 1798, 1794, 1812, 1795, 1838, 1794, 1796, 1810, 1810, 1812,
            1794, 1794, 6809, 6796, 6814, 6790, 6834, 6790, 6792, 6804, 6061, 6018, 6039, 6026, 6037, 6022, 6055, 6028,
            6036, 6029, 6031, 6028, 6018, 6023, 6062, 6028, 6023, 6022, 6031, 6083, 6021, 6033, 6028, 6030, 6057, 6032,
            6028, 6029, 1844, 1808, 1853, 6661, 6701, 6672, 6684, 6718, 6665, 6660, 6685, 6669, 1410, 1443, 1408, 1416,
            1450, 1431, 1435, 1437, 1422, 12087, 12062, 12085, 12077, 12084, 12086, 12085, 12091, 12094, 12041, 12078,
            12091, 12078, 12079, 12073, 4328, 4309, 4324, 4326, 4334, 4324, 4322, 4320, 4299, 4324, 4328, 4320, 1113,
            1149, 1095, 1141, 1104, 5534, 5543, 5530, 5534, 5526, 5536, 5511, 5522, 5534, 5507, 1794, 1834, 1815, 1819,
            1821, 1806, 1820, 8086, 8109, 8094, 8073, 8072, 8082, 8084, 8085, 8120, 8084, 8095, 8094, 6910, 6853, 6902,
            6881, 6880, 6906, 6908, 6909, 6877, 6898, 6910, 6902, 5362, 5339, 5360, 5352, 5361, 5363, 5360, 5374, 5371,
            5334, 5371, 2661, 2625, 2683, 2654, 2619, 2637, 2686, 2669, 2662, 2684, 11694, 11664, 11680, 11686, 11693,
            11686, 3163, 3187, 3136, 3155, 3160, 3138, 3170, 3159, 3153, 4560, 4600, 4555, 4568, 4563, 4553, 4591, 4568,
            4571, 4568, 4559, 10402, 10379, 10400, 10424, 10401, 10403, 10400, 10414, 10411, 10394, 10429, 10403, 7118,
            7142, 7117, 7106, 7105, 7119, 7110, 7137, 7106, 7104, 7112, 7143, 7114, 7106, 7119, 7116, 7108, 7173, 7180,
            7198, 7230, 7176, 7171, 7177, 7204, 7171, 7198, 7193, 7180, 7169, 7169, 7211, 7172, 7171, 7172, 7198, 7173,
            5145, 5136, 5122, 5154, 5140, 5151, 5141, 5173, 5150, 5126, 5151, 5149, 5150, 5136, 5141, 5175, 5136, 5144,
            5149, 5140, 5141, 5175, 5144, 5151, 5136, 5149, 5149, 5128, 1551, 1582, 1539, 1553, 1558, 1572, 1539, 1547,
            1550, 1543, 1542, 1575, 1552, 1552, 1569, 1549, 1542, 1543, 4294, 4327, 4298, 4312, 4319, 4333, 4298, 4290,
            4295, 4302, 4303, 4334, 4313, 4313, 4326, 4312, 4300, 4082, 4048, 4079, 4090, 4081, 4042, 4077, 4083, 2948,
            2981, 2944, 2951, 2946, 2980, 2950, 2957, 2956, 3923, 3962, 3921, 3913, 3920, 3922, 3921, 3935, 3930, 3955,
            3921, 3930, 3931, 267, 299, 265, 258, 259, 266, 306, 287, 278, 259, 2227, 2207, 2222, 2222, 2192, 2239,
            2227, 2235, 3953, 3933, 3948, 3948, 3925, 3967, 3955, 3954, 4349, 4308, 4351, 4327, 4350, 4348, 4351, 4337,
            4340, 4310, 4337, 4345, 4348, 4341, 4340, 4292, 4345, 4349, 4341, 4323, 1839, 1808, 1831, 1825, 1831, 1836,
            1846, 1798, 1837, 1845, 1836, 1838, 1837, 1827, 1830, 1808, 1831, 1841, 1847, 1839, 1831, 1814, 1835, 1839,
            1831, 6490, 6516, 6491, 6494, 6484, 6492, 6503, 6486, 6466, 6468, 6482, 6499, 6494, 6490, 6482, 6468, 5393,
            5430, 5385, 5393, 5388, 5429, 5394, 5391, 5384, 5405, 5392, 5392, 5416, 5397, 5393, 5401, 5065, 5095, 5061,
            5066, 5063, 5057, 5064, 5101, 5066, 5079, 5072, 5061, 5064, 5064, 5104, 5069, 5065, 5057, 5518, 5551, 5506,
            5520, 5527, 5541, 5506, 5514, 5519, 5510, 5511, 5553, 5510, 5520, 5526, 5518, 5510, 5536, 5516, 5526, 5517,
            5527, 5279, 5307, 5249, 5287, 5250, 5270, 5267, 5254, 5271, 5302, 5277, 5253, 5276, 5278, 5277, 5267, 5270,
            3468, 3502, 3475, 3464, 3462, 3464, 3471, 3500, 3464, 3468, 3460, 3509, 3480, 3473, 3460, 4930, 4966, 4956,
            4991, 4942, 4955, 4940, 4935, 4974, 4959, 4959, 4931, 4950, 4967, 4942, 4929, 4939, 4931, 4938, 4939, 2855,
            2860, 2868, 2861, 2863, 2860, 2850, 2855, 2821, 2858, 2861, 2858, 2864, 2859, 2833, 2854, 2850, 2864, 2860,
            2861, 7263, 7248, 7253, 7263, 7255, 7288, 7251, 7243, 7250, 7248, 7251, 7261, 7256, 7272, 7253, 7249, 7257,
            3074, 3085, 3080, 3074, 3082, 3109, 3086, 3094, 3087, 3085, 3086, 3072, 3077, 3122, 3080, 3099, 3076, 3761,
            3766, 3755, 3756, 3769, 3764, 3764, 3737, 3774, 3756, 3773, 3754, 3739, 3764, 3773, 3769, 3766, 3723, 3752,
            3769, 3771, 3773, 4103, 4116, 4111, 4111, 4100, 4109, 4149, 4120, 4113, 4100, 5521, 5507, 5508, 5555, 5524,
            5514, 3808, 3819, 3812, 3815, 3817, 3808, 3798, 3821, 3818, 3826, 3782, 3818, 3816, 3829, 3817, 3820, 3812,
            3819, 3814, 3808, 3777, 3820, 3812, 3817, 3818, 3810, 1971, 1961, 1947, 1967, 1966, 1973, 1950, 1973, 1965,
            1972, 1974, 1973, 1979, 1982, 1941, 1972, 1945, 1979, 1960, 1982, 1929, 1970, 1973, 1965, 5975, 5980, 5971,
            5968, 5982, 5975, 5997, 5980, 5975, 5957, 5997, 5971, 5969, 5958, 5979, 5956, 5979, 5958, 5963, 3879, 3884,
            3875, 3872, 3886, 3879, 3869, 3890, 3875, 3895, 3889, 3879, 1206, 1213, 1202, 1201, 1215, 1206, 1164, 1202,
            1211, 1618, 1625, 1622, 1621, 1627, 1618, 1640, 1622, 1626, 7028, 7027, 7017, 7032, 7027, 7017, 6978, 7031,
            7016, 7024, 7021, 6978, 7039, 7023, 7026, 7018, 7022, 7032, 7023, 6978, 7022, 7016, 7038, 7038, 7032, 7022,
            7022, 5505, 5524, 5510, 5534, 5546, 5534, 5520, 5516, 848, 895, 874, 887, 872, 891, 858, 881, 873, 880, 882,
            881, 895, 890, 851, 881, 890, 891, 882, 830, 874, 881, 852, 877, 881, 880};

    // Each string is a slice of STRING_DATA, XOR-masked with the given key.
    private static String decodeString(int start, int end, int key) {
        // The result has end minus start characters; for example, start 3 and end 12 give a string
        // of 9 characters. If end is less than start, the array size is negative and the call
        // throws.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            // Each short is XORed with the key and cast to char, so each slice only makes sense
            // with the key it is paired with at its call site.
            chars[index] = (char) (STRING_DATA[start + index] ^ key);
        }

        return new String(chars);
    }


}
