/*
 * Binds one download (its model, event config, controller and status listeners) to a piece of UI,
 * loads the matching DownloadInfo in the background when start() runs, and turns clicks into an
 * action. That action may open a market or quick app, resume or reserve an existing task through
 * AppDownloadManager, or create a new task after permission checks. The downloadInfo field is the
 * shared state: the loader task, handler messages with what 3, startDownload failures and the
 * reserve-chain callbacks all replace it. needsRestart reads it to choose between the new-task
 * path and the existing-task path. Setters are meant to run before start(), with the model bound
 * first, because the event config and controller are registered under the model's id and the
 * controller setter reads the model. Removing the last status listener undoes start(): it detaches
 * the download listener, cancels loading and drops cached state.
 */
package com.ss.android.downloadlib.addownload;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ss.android.download.api.config.DefaultDownloadStatusChangeListener;
import com.ss.android.download.api.config.IDownloadButtonClickListener;
import com.ss.android.download.api.config.OnItemClickListener;
import com.ss.android.download.api.config.PermissionCallback;
import com.ss.android.downloadad.api.download.AdDownloadEventConfig;
import com.ss.android.downloadad.api.download.AdDownloadController;
import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.download.api.download.DownloadStatusChangeListener;
import com.ss.android.download.api.model.DownloadShortInfo;
import com.ss.android.downloadad.api.download.AdDownloadModel;
import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.HandlerProvider;
import com.ss.android.downloadlib.addownload.callback.DeleteCallback;
import com.ss.android.downloadlib.addownload.chain.PrimaryDownloadChain;
import com.ss.android.downloadlib.addownload.chain.ReserveCallback;
import com.ss.android.downloadlib.addownload.chain.SecondaryDownloadChain;
import com.ss.android.downloadlib.addownload.compliance.ComplianceCallback;
import com.ss.android.downloadlib.addownload.compliance.DownloadComplianceManager;
import com.ss.android.downloadlib.addownload.compliance.ComplianceReporter;
import com.ss.android.downloadlib.addownload.model.AdDownloadRegistry;
import com.ss.android.downloadlib.addownload.model.AdDownloadEntry;
import com.ss.android.downloadlib.addownload.model.AdEventReporter;
import com.ss.android.downloadlib.addownload.model.InstallStatusChecker;
import com.ss.android.downloadlib.addownload.model.VersionInfo;
import com.ss.android.downloadlib.event.AdEventSender;
import com.ss.android.downloadlib.callback.DownloadTaskScheduler;
import com.ss.android.downloadlib.jump.AppJumpHelper;
import com.ss.android.downloadlib.utils.AsyncTaskUtils;
import com.ss.android.downloadlib.jump.DownloadLogger;
import com.ss.android.downloadlib.jump.DownloadRouter;
import com.ss.android.downloadlib.jump.DownloadSettingHelper;
import com.ss.android.downloadlib.jump.JsonUtils;
import com.ss.android.downloadlib.jump.MainThreadHandler;
import com.ss.android.downloadlib.utils.PermissionUtils;
import com.ss.android.socialbase.appdownloader.AppDownloadManager;
import com.ss.android.socialbase.appdownloader.DownloadHandlerService;
import com.ss.android.socialbase.appdownloader.depend.DownloadCallback;
import com.ss.android.socialbase.downloader.depend.IDownloadListener;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.downloader.DownloadProcessDispatcher;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.logger.Logger;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationManager;
import com.ss.android.socialbase.downloader.setting.DownloadSetting;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Every DownloadTaskManager setter returns this so calls can be chained; as the HandlerCallback of
 * mainHandler, this object receives the main-thread messages that carry fresh DownloadInfo.
 */
public class DownloadActionHandler implements DownloadTaskManager, MainThreadHandler.HandlerCallback {
    /**
     * Shared character table for decode(): each call reads a half-open slice of it and XORs every
     * element with the call's key to rebuild log tags, setting keys, intent actions and messages.
     * Slices are addressed only by index, so inserting or removing elements shifts every later
     * slice and breaks all calls that follow.
     */
    private static short[] ENCODED = {3203, 3203, 3219, 3224, 3200, 3225, 3227, 3224, 3222, 3219, 3218, 3205, 3240, 3220,
            3222, 3227, 3227, 3221, 3222, 3220, 3228, 3240, 3203, 3200, 3230, 3220, 3218, 2685, 2674, 2659, 2628, 2680,
            2679, 2674, 2680, 2672, 2628, 2664, 2671, 2682, 2665, 2671, 12019, 11978, 11968, 11975, 4919, 4878, 4868,
            4867, 4967, 4869, 4868, 3379, 3338, 3328, 3335, 3427, 3338, 3328, 1440, 1441, 1466, 1447, 1448, 1447, 1453,
            1455, 1466, 1447, 1441, 1440, 1425, 1441, 1470, 1466, 1425, 1532, 4054, 4057, 4040, 4079, 4051, 4060, 4057,
            4051, 4059, 4079, 4035, 4036, 4049, 4034, 4036, 6935, 6949, 6948, 6947, 11211, 11257, 11256, 11263, 11163,
            11224, 11220, 11221, 11215, 11218, 11221, 11214, 11230, 11163, 11231, 11220, 11212, 11221, 11223, 11220,
            11226, 11231, 11159, 11163, 11208, 11215, 11226, 11215, 11214, 11208, 11137, 12283, 12281, 12278, 12283,
            12285, 12276, 12231, 12264, 12281, 12269, 12267, 12285, 12231, 12279, 12264, 12268, 12273, 12277, 12273,
            12267, 12285, 12231, 12267, 12271, 12273, 12268, 12283, 12272, 7867, 7840, 7847, 7871, 7831, 7864, 7849,
            7869, 7867, 7853, 7831, 7851, 7847, 7846, 7868, 7841, 7846, 7869, 7853, 7831, 7868, 7847, 7849, 7867, 7868,
            6684, 6683, 6681, 6679, 6672, 6714, 6673, 6665, 6672, 6750, 6679, 6682, 6724, 10756, 10763, 10778, 10813,
            10753, 10766, 10763, 10753, 10761, 10813, 10769, 10774, 10755, 10768, 10774, 513, 518, 531, 512, 518, 594,
            534, 541, 517, 540, 542, 541, 531, 534, 594, 532, 531, 539, 542, 535, 534, 606, 594, 539, 534, 591, 578,
            11152, 11159, 11157, 11163, 11164, 11190, 11165, 11141, 11164, 7450, 7453, 7455, 7441, 7446, 7484, 7447,
            7439, 7446, 7512, 7473, 7483, 7512, 7441, 7452, 7490, 9524, 9527, 9525, 9533, 9481, 9507, 9509, 9523, 9481,
            9509, 9529, 9520, 9506, 9508, 9523, 9520, 9481, 9530, 9535, 9509, 9506, 9523, 9528, 9523, 9508, 115, 117,
            99, 89, 113, 99, 103, 109, 116, 99, 96, 89, 106, 111, 117, 114, 99, 104, 99, 116, 827, 818, 815, 830, 824,
            770, 828, 808, 809, 818, 770, 818, 813, 824, 819, 7985, 7998, 7983, 7944, 7972, 7999, 7992, 7968, 7944,
            7987, 7998, 7990, 7995, 7992, 7984, 1196, 1194, 1213, 1199, 1197, 1200, 1212, 1210, 1196, 1196, 8855, 8833,
            8848, 8864, 8843, 8851, 8842, 8840, 8843, 8837, 8832, 8873, 8843, 8832, 8833, 8840, 8900, 8837, 8832, 8900,
            8833, 8854, 8854, 8843, 8854, 1707, 1725, 1708, 1692, 1719, 1711, 1718, 1716, 1719, 1721, 1724, 1685, 1719,
            1724, 1725, 1716, 1784, 1713, 1724, 1765, 1768, 6223, 6208, 6225, 6262, 6212, 6214, 6221, 6220, 6213, 6262,
            6208, 6221, 6906, 6892, 6909, 6852, 6886, 6893, 6892, 6885, 6848, 6893, 4102, 4109, 4098, 4097, 4111, 4102,
            4156, 4102, 4110, 4115, 4119, 4122, 4156, 4111, 4106, 4112, 4119, 4102, 4109, 4102, 4113, 3352, 3351, 3357,
            3339, 3350, 3344, 3357, 3415, 3338, 3338, 3415, 3344, 3351, 3341, 3356, 3351, 3341, 3415, 3352, 3354, 3341,
            3344, 3350, 3351, 3415, 3389, 3382, 3374, 3383, 3381, 3382, 3384, 3389, 3366, 3389, 3388, 3381, 3388, 3373,
            3388, 4195, 4222, 4210, 4212, 4199, 4185, 4197, 4202, 4207, 4197, 4205, 4185, 4194, 4201, 4209, 4200, 4202,
            4201, 4199, 4194, 4185, 4207, 4194, 4213, 1382, 1385, 1379, 1397, 1384, 1390, 1379, 1321, 1399, 1378, 1397,
            1386, 1390, 1396, 1396, 1390, 1384, 1385, 1321, 1360, 1365, 1358, 1363, 1346, 1368, 1346, 1375, 1363, 1346,
            1365, 1353, 1350, 1355, 1368, 1364, 1363, 1352, 1365, 1350, 1344, 1346, 9567, 9552, 9562, 9548, 9553, 9559,
            9562, 9488, 9550, 9563, 9548, 9555, 9559, 9549, 9549, 9559, 9553, 9552, 9488, 9580, 9595, 9599, 9594, 9569,
            9587, 9595, 9594, 9591, 9599, 9569, 9591, 9587, 9599, 9593, 9595, 9581, 420, 427, 417, 439, 426, 428, 417,
            491, 437, 416, 439, 424, 428, 438, 438, 428, 426, 427, 491, 407, 384, 388, 385, 410, 392, 384, 385, 396,
            388, 410, 388, 400, 385, 396, 394, 837, 842, 832, 854, 843, 845, 832, 778, 852, 833, 854, 841, 845, 855,
            855, 845, 843, 842, 778, 886, 865, 869, 864, 891, 873, 865, 864, 877, 869, 891, 882, 877, 864, 865, 875,
            7955, 7969, 7968, 7975, 8003, 7949, 7948, 7959, 8003, 7952, 7959, 7938, 7953, 7959, 8665, 8664, 8675, 8664,
            8660, 8671, 8664, 8658, 8598, 8644, 8659, 8667, 8665, 8640, 8659, 8693, 8663, 8666, 8666, 8660, 8663, 8661,
            8669, 8645, 8695, 8664, 8658, 8699, 8659, 8645, 8645, 8663, 8657, 8659, 8645, 8602, 8598, 8658, 8665, 8641,
            8664, 8666, 8665, 8663, 8658, 8675, 8644, 8666, 8588, 8984, 8988, 8960, 8970, 8962, 9014, 8968, 8985, 8985,
            9014, 8972, 8967, 8968, 8971, 8965, 8972, 9014, 8986, 8990, 8960, 8989, 8970, 8961, 8040, 8039, 8045, 8059,
            8038, 8032, 8045, 7975, 8032, 8039, 8061, 8044, 8039, 8061, 7975, 8040, 8042, 8061, 8032, 8038, 8039, 7975,
            8031, 8000, 8012, 8030, 8895, 8854, 8893, 8869, 8892, 8894, 8893, 8883, 8886, 8848, 8871, 8870, 8870, 8893,
            8892, 8849, 8894, 8891, 8881, 8889, 8862, 8891, 8865, 8870, 8887, 8892, 8887, 8864, 8946, 8890, 8883, 8865,
            8946, 8864, 8887, 8881, 8875, 8881, 8894, 8887, 8886, 3452, 3435, 3435, 3446, 3435, 3385, 3448, 3450, 3437,
            3440, 3446, 3447, 3405, 3424, 3433, 3452, 2807, 2814, 2801, 2811, 2803, 2810, 2779, 2800, 2792, 2801, 2803,
            2800, 2814, 2811, 2751, 2770, 2800, 2811, 2810, 2803, 2781, 2800, 2791, 2751, 2750, 2806, 2796, 2764, 2795,
            2797, 2806, 2812, 2795, 2761, 2814, 2803, 2806, 2811, 7427, 7434, 7429, 7439, 7431, 7438, 7471, 7428, 7452,
            7429, 7431, 7428, 7434, 7439, 7499, 7426, 7439, 7505, 3790, 3730, 3744, 3745, 3800, 9891, 9983, 9926, 9932,
            9909, 9142};
    /**
     * Held weakly so this handler does not keep a UI context alive; getContext() falls back to the
     * host context once the referent is gone.
     */
    private WeakReference<Context> contextRef;
    /**
     * Built on the main looper, so handleMessage always runs on the UI thread;
     * removeStatusListener clears its whole queue when the last listener leaves.
     */
    private final MainThreadHandler mainHandler = new MainThreadHandler(Looper.getMainLooper(), this);
    /**
     * Concurrent map keyed by caller-chosen ids; values are the listener itself, a WeakReference
     * or a SoftReference depending on settings (see putStatusListener). Callers read it through
     * DownloadStatusHelper.getListeners. Integer.MIN_VALUE is the key of the default listener and
     * 0 is never stored as a normal removal target, because removeStatusListener(0) clears
     * everything.
     */
    private final Map<Integer, Object> statusListeners = new ConcurrentHashMap<>();
    /**
     * Built around mainHandler; it is the listener attached to the downloader for the current task
     * id in onPostExecute and passed to the helper when a new download starts.
     */
    private final IDownloadListener downloadListener = new DownloadStatusHelper.HandlerListener(mainHandler);
    /**
     * Stays -1 until a model is bound or setDownloadId finds a registered model; it is the key for
     * every AdDownloadRegistry lookup and every click or error event.
     */
    private long downloadId = -1;
    private DownloadModel downloadModel = null;
    private DownloadEventConfig eventConfig = null;
    private DownloadController downloadController = null;
    /**
     * Set by start() and cleared when the last status listener is removed; handleMessage drops
     * every message while it is false.
     */
    private boolean isStarted;
    /**
     * Wall-clock millis of the moment the listener map last became empty; 0 if that never
     * happened.
     */
    private long lastStopTime;
    /**
     * Soft reference, and one-shot: performItemClick nulls it after a single use so later clicks
     * go to the host's default handler.
     */
    private SoftReference<OnItemClickListener> itemClickListenerRef;
    /**
     * Also one-shot: handleComplianceDialog nulls it after showing a dialog, after which
     * handleButtonClick returns false.
     */
    private SoftReference<IDownloadButtonClickListener> buttonClickListenerRef;
    /**
     * Only non-empty values are stored; when present, the loader task looks the task up by this
     * value instead of by the download URL.
     */
    private String deepLink;
    /**
     * Helper that owns compliance info, the default file path, status dispatch and the actual
     * start call; it must be told the current downloadId (start and handleComplianceAction do so)
     * before it is used.
     */
    private DownloadStatusHelper actionHandler = new DownloadStatusHelper(this);
    /**
     * Runs a preconnect step before a download starts or resumes; both callbacks in this class
     * skip the start when isEnabled() is true, which the pause branch of handleDownloadAction
     * sets.
     */
    private AdPreconnectController taskScheduler = new AdPreconnectController(mainHandler);
    /**
     * Lazily created by getShortInfo and shared by every status dispatch; teardown nulls it so the
     * next start begins with a fresh object.
     */
    private DownloadShortInfo shortInfo;
    /**
     * At most one load is tracked: startInfoLoad cancels an unfinished previous task before
     * creating a new one, and teardown cancels it too.
     */
    private DownloadInfoLoadTask infoLoadTask;
    /**
     * Static fields initialise in source order, so ENCODED is already filled when this call runs;
     * moving TAG above ENCODED would make decode read a null array.
     */
    private static String TAG = decode(881, 882, 9168);
    /**
     * Current task as last seen; null means no task. It can also be a locally built placeholder
     * (status -1 after a failed start, status -3 when the app is already installed) that has no
     * downloader id behind it.
     */
    private DownloadInfo downloadInfo;
    /**
     * Read once per instance; it selects the three-argument setMainThreadListener overload,
     * passing false, when a listener is attached in onPostExecute.
     */
    private final boolean bugFixEnabled = DownloadSetting.obtainGlobal().optBugFix(decode(0, 27, 3319));
    /**
     * True when the bound event config, or the default one built when none is bound, reports
     * download scene 0; it selects the compliance path in handleComplianceAction and in the
     * new-task path of handleDownloadAction.
     */
    private boolean isDefaultScene;

    @Override
    public DownloadTaskManager setContext(Context context) {
        return bindContext(context);
    }

    /**
     * Adopts the id only if AdDownloadRegistry already holds a model for it; an unknown id changes
     * nothing, and id 0 is only reported through AdLogger.check(false, ...). For example
     * setDownloadId(0) on a fresh object leaves downloadId at -1.
     */
    @Override
    public DownloadTaskManager setDownloadId(long downloadId) {
        if (downloadId != 0) {
            DownloadModel downloadModel = AdDownloadRegistry.getInstance().getDownloadModel(downloadId);
            if (downloadModel != null) {
                this.downloadModel = downloadModel;
                this.downloadId = downloadId;
                actionHandler.setDownloadId(downloadId);
            }
        } else {
            com.ss.android.downloadlib.log.AdLogger.getInstance().check(false, decode(404, 414, 6793));
        }
        return this;
    }

    @Override
    public DownloadTaskManager setDownloadModel(DownloadModel downloadModel) {
        return bindDownloadModel(downloadModel);
    }

    @Override
    public DownloadTaskManager setEventConfig(DownloadEventConfig eventConfig) {
        return bindEventConfig(eventConfig);
    }

    @Override
    public DownloadTaskManager setDownloadController(DownloadController downloadController) {
        return bindDownloadController(downloadController);
    }

    /**
     * Passing null drops the listener, so handleButtonClick returns false afterwards.
     */
    @Override
    public DownloadTaskManager setButtonClickListener(IDownloadButtonClickListener listener) {
        if (listener == null) {
            buttonClickListenerRef = null;
        } else {
            buttonClickListenerRef = new SoftReference<>(listener);
        }
        return this;
    }

    @Override
    public DownloadTaskManager setItemClickListener(OnItemClickListener listener) {
        if (listener == null) {
            itemClickListenerRef = null;
        } else {
            itemClickListenerRef = new SoftReference<>(listener);
        }
        return this;
    }

    /**
     * A null listener is ignored; reusing an id replaces the earlier entry.
     */
    @Override
    public DownloadTaskManager setStatusListener(int listenerHashCode, DownloadStatusChangeListener listener) {
        return putStatusListener(listenerHashCode, listener);
    }

    /**
     * An empty or null deep link is ignored, so a value set earlier survives.
     */
    @Override
    public DownloadTaskManager setDeepLink(String deepLink) {
        if (!TextUtils.isEmpty(deepLink)) {
            this.deepLink = deepLink;
        }
        return this;
    }

    /**
     * isStarted is set first so that handler messages posted by the load are accepted.
     */
    @Override
    public void start() {
        isStarted = true;
        // Registers under downloadId, so the model must already be bound or the entries land under
        // -1.
        AdDownloadRegistry.getInstance().addEventConfig(downloadId, getEventConfig());
        AdDownloadRegistry.getInstance().addController(downloadId, getDownloadController());
        actionHandler.setDownloadId(downloadId);
        // Reads downloadModel's URL and package name, so a model must be bound before start().
        startInfoLoad();
        // Setting defaults to 1 when absent, so the default listener is installed unless a setting
        // turns it off.
        if (AdDownloadHost.getSettings().optInt(decode(414, 435, 4195), 1) == 1) {
            if (statusListeners.get(Integer.MIN_VALUE) == null) {//未设置监听器时，默认设置一个
                setStatusListener(Integer.MIN_VALUE, new DefaultDownloadStatusChangeListener());
            }
        }
    }

    /**
     * Returns true only when this call leaves the map empty and full teardown ran; id 0 removes
     * every listener at once.
     */
    @Override
    public boolean removeStatusListener(int helperId) {
        if (helperId == 0) {
            statusListeners.clear();
        } else {
            statusListeners.remove(helperId);
        }
        // Teardown order matters: the downloader listener is detached while downloadInfo still has
        // its id, the log line reads the URL before downloadInfo is nulled, and the handler queue
        // is cleared before the cached objects are dropped.
        if (statusListeners.isEmpty()) {
            isStarted = false;
            lastStopTime = System.currentTimeMillis();
            if (downloadInfo != null) {
                Downloader.getInstance(AdDownloadHost.getContext()).removeTaskMainListener(downloadInfo.getId());
            }
            // Cancels only a load still pending or running; a finished task has nothing to cancel.
            if (infoLoadTask != null && infoLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
                infoLoadTask.cancel(true);
            }
            actionHandler.release(this.downloadInfo);
            DownloadLogger.log(TAG, decode(660, 709, 8630) + (downloadInfo == null ? "" : downloadInfo.getUrl()), null);
            // Drops any queued what 3 message so stale info cannot be delivered after a restart.
            mainHandler.removeCallbacksAndMessages(null);
            shortInfo = null;
            downloadInfo = null;
            return true;
        }
        // Reached only when listeners remain; the helper is told when the default one is the last.
        if (statusListeners.size() == 1 && statusListeners.containsKey(Integer.MIN_VALUE)) {//仅剩默认监听器的时候触发
            actionHandler.handleDefaultListener(this.downloadInfo);
        }
        return false;
    }

    @Override
    public long getLastStopTime() {
        return lastStopTime;
    }

    @Override
    public boolean isActive() {
        return isStarted;
    }

    /**
     * Removes this download's AdDownloadRegistry entry; the task and local fields are untouched.
     */
    @Override
    public void cancelTaskQueue() {
        AdDownloadRegistry.getInstance().removeEntry(downloadId);
    }

    /**
     * Action 1 falls back to resumeDownload(true) and action 2 to handleStartOrCancel(true). With
     * a compliance report the fallback runs from its callback after a market open fails or the
     * submit fails. Otherwise the market jump is tried, then a quick app, then the fallback.
     */
    @Override
    public void handleComplianceAction(final int action) {
        // Any other action value throws before any state changes.
        if (action != 1 && action != 2) {
            throw new IllegalArgumentException(decode(799, 815, 3353));
        }
        actionHandler.setDownloadId(downloadId);
        // An invalid entry is only reported; processing continues, and getEntry is dereferenced
        // without a null check.
        if (!AdDownloadRegistry.getInstance().getEntry(downloadId).isValid()) {
            com.ss.android.downloadlib.log.AdLogger.getInstance().reportError(decode(815, 853, 2719));
        }
        // Report path: submitCompliance is asynchronous, so the fallback download runs later from
        // one of the callback methods, not from this call.
        if (actionHandler.needsComplianceReport(action, downloadModel)) {
            ComplianceReporter.getInstance().submitCompliance(actionHandler.complianceInfo, new ComplianceCallback() {
                // The callback's own table; its decode shadows the outer one, so indices here
                // refer only to this array.
                private static short[] ENCODED = {3000, 3040, 3046, 3053, 3012, 3057, 3046, 3058, 3067, 3046, 3065, 3030,
                        3041, 3040, 3040, 3067, 3066, 3031, 3064, 3069, 3063, 3071, 2990, 9320, 9324, 9328, 9324, 9253,
                        9323, 9312, 9330, 9253, 9314, 9312, 9329, 9253, 9320, 9324, 9328, 9324, 9253, 9313, 9312, 9312,
                        9333, 9321, 9324, 9323, 9326, 9253, 9315, 9316, 9324, 9321, 9279, 9253, 9325, 9316, 9323, 9313,
                        9321, 9312, 9281, 9322, 9330, 9323, 9321, 9322, 9316, 9313, 9253, 9324, 9313, 9279, 310, 317,
                        293, 316, 318, 317, 307, 310, 269, 319, 315, 295, 315, 269, 316, 311, 293, 269, 319, 307, 288,
                        313, 311, 294, 7220, 7231, 7207, 7230, 7228, 7231, 7217, 7220, 7183, 7229, 7225, 7205, 7225,
                        7183, 7229, 7217, 7202, 7227, 7221, 7204, 7183, 7220, 7221, 7221, 7200, 7228, 7225, 7230, 7227,
                        2017, 2026, 2034, 2027, 2025, 2026, 2020, 2017, 2010, 2024, 2028, 2032, 2028, 2010, 2031, 2032,
                        2024, 2037, 2010, 2024, 2020, 2039, 2030, 2016, 2033, 2010, 2038, 2032, 2022, 2022, 2016, 2038,
                        2038, 9572, 9532, 9530, 9521, 9496, 9517, 9530, 9518, 9511, 9530, 9509, 9482, 9533, 9532, 9532,
                        9511, 9510, 9483, 9508, 9505, 9515, 9507, 9586, 998, 994, 1022, 994, 939, 997, 1006, 1020, 939,
                        1017, 996, 999, 999, 1001, 1002, 1000, 992, 939, 1005, 1002, 994, 999, 945, 939, 995, 1002, 997,
                        1007, 999, 1006, 975, 996, 1020, 997, 999, 996, 1002, 1007, 939, 994, 1007, 945, 6675, 6673,
                        6682, 6673, 6662, 6677, 6656, 6673, 6740, 6681, 6685, 6657, 6685, 6740, 6682, 6673, 6659, 6740,
                        6681, 6677, 6662, 6687, 6673, 6656, 6740, 6660, 6677, 6662, 6677, 6681, 6740, 6673, 6662, 6662,
                        6683, 6662};

                // Opens the market with the returned message and reports status 0 on success or 1
                // on failure; only a failed open triggers the action's fallback. Every exception,
                // including one from the fallback, is caught and reported, so nothing escapes to
                // the reporter.
                @Override
                public void onSuccess(String message) {
                    JSONObject extJson = new JSONObject();
                    try {
                        extJson.putOpt(decode(74, 98, 338), 1);
                        extJson.putOpt(decode(98, 127, 7248), message);
                        // The last argument passes the action through so the jump helper knows
                        // which button started it.
                        boolean openSuccess = AppJumpHelper.openMarketUri(getContext(), actionHandler.complianceInfo, message, extJson, true, action);
                        if (openSuccess) {
                            extJson.putOpt(decode(127, 160, 1925), 1);
                            ComplianceReporter.getInstance().reportStatusWithExtra(0, actionHandler.complianceInfo, extJson);
                        } else {
                            // Same key as the success branch with value 0, so the reported extra
                            // always states whether the open worked.
                            extJson.putOpt(decode(127, 160, 1925), 0);
                            ComplianceReporter.getInstance().reportStatusWithExtra(1, actionHandler.complianceInfo, extJson);
                            switch (action) {
                                case 1:
                                    try {
                                        Logger.d(TAG, decode(183, 225, 907) + downloadId + decode(160, 183, 9544), null);
                                        resumeDownload(true);
                                    } catch (Exception e) {
                                        com.ss.android.downloadlib.log.AdLogger.getInstance().reportException(e, decode(225, 261, 6772));
                                    }
                                    break;
                                case 2:
                                    try {
                                        Logger.d(TAG, decode(183, 225, 907) + downloadId + decode(160, 183, 9544), null);
                                        handleStartOrCancel(true);
                                    } catch (Exception e) {
                                        com.ss.android.downloadlib.log.AdLogger.getInstance().reportException(e, decode(225, 261, 6772));
                                    }
                                    break;
                            }

                        }
                    } catch (Exception e) {
                        com.ss.android.downloadlib.log.AdLogger.getInstance().reportException(e, decode(225, 261, 6772));
                    }
                }

                // The submit failed, so the fallback runs straight away; unlike onSuccess there is
                // no try/catch here, so an exception propagates to whoever calls onFail.
                @Override
                public void onFail() {
                    switch (action) {
                        case 1:
                            Logger.d(TAG, decode(23, 74, 9221) + downloadId + decode(0, 23, 2964), null);
                            resumeDownload(true);
                            break;
                        case 2:
                            Logger.d(TAG, decode(23, 74, 9221) + downloadId + decode(0, 23, 2964), null);
                            handleStartOrCancel(true);
                            break;
                    }
                }

                // Same XOR routine as the outer decode, bound to this callback's table.
                private static String decode(int start, int end, int key) {
                    char[] chars = new char[end - start];
                    for (int i = 0; i < end - start; i++) {
                        chars[i] = (char) (ENCODED[start + i] ^ key);
                    }
                    return new String(chars);
                }
            });
        } else if (!actionHandler.handleMarketJump(getContext(), action, isDefaultScene)) {
            // launchQuickApp returns false when quick apps are disabled, unavailable or cannot be
            // routed; only then does the fallback below run.
            boolean openSuccess = launchQuickApp(action);
            switch (action) {
                case 1:
                    if (!openSuccess) {
                        DownloadLogger.log(TAG, decode(853, 871, 7531) + downloadId + decode(876, 881, 9871), null);
                        resumeDownload(true);
                    }
                    break;
                case 2:
                    if (!openSuccess) {//当快应用没有唤醒成功时
                        DownloadLogger.log(TAG, decode(853, 871, 7531) + downloadId + decode(871, 876, 3810), null);
                        handleStartOrCancel(true);
                    }
                    break;
            }
        }


    }

    /**
     * Does nothing when no task is known. delete=true tells the registered DownloadCallback first
     * and then cancels through Downloader with file removal requested; delete=false sends an
     * intent carrying the task id to DownloadHandlerService.
     */
    @Override
    public void cancelDownload(boolean delete) {
        if (downloadInfo != null) {
            if (delete) {
                DownloadCallback downloadCallback = AppDownloadManager.getInstance().getDownloadCallback();
                if (downloadCallback != null) {
                    downloadCallback.onDeleteDownload(downloadInfo);
                }
                Downloader.getInstance(DownloadComponentManager.getAppContext()).cancel(downloadInfo.getId(), true);
            } else {
                Intent intent = new Intent(AdDownloadHost.getContext(), DownloadHandlerService.class);
                intent.setAction(decode(435, 475, 3449));
                final int id = downloadInfo.getId();
                intent.putExtra(decode(475, 499, 4102), id);
                AdDownloadHost.getContext().startService(intent);
            }
        }
    }

    /**
     * Prefers the bound context and falls back to AdDownloadHost's context when none was set or it
     * has been collected.
     */
    private Context getContext() {
        if (contextRef == null || contextRef.get() == null) {
            return AdDownloadHost.getContext();
        }
        return contextRef.get();
    }

    /**
     * A null context keeps the previous weak reference but is still handed to
     * AdDownloadHost.setContext.
     */
    public DownloadActionHandler bindContext(Context context) {
        if (context != null) {
            contextRef = new WeakReference<>(context);
        }
        AdDownloadHost.setContext(context);
        return this;
    }

    /**
     * A null model changes nothing. Otherwise the model is registered, its id becomes downloadId,
     * and it is stored even when the checks below reported a problem.
     */
    public DownloadActionHandler bindDownloadModel(DownloadModel model) {
        if (model != null) {
            if (model.isAd()) {
                // Ad models need a positive id and a non-empty log extra; a violation is only
                // reported.
                if (model.getId() <= 0 || TextUtils.isEmpty(model.getLogExtra())) {
                    com.ss.android.downloadlib.log.AdLogger.getInstance().reportError(decode(346, 371, 8932));
                }
            } else {
                // A non-ad AdDownloadModel with id 0 gets the URL's hashCode as id, but only when
                // the global setting flag allows it; otherwise downloadId becomes 0. The hash may
                // be negative.
                if (model.getId() == 0 && model instanceof AdDownloadModel) {
                    com.ss.android.downloadlib.log.AdLogger.getInstance().check(false, decode(371, 392, 1752));
                    if (DownloadSetting.obtainGlobal().optBugFix(decode(392, 404, 6185))) {
                        ((AdDownloadModel) model).setId(model.getDownloadUrl().hashCode());
                    }
                }
            }
            AdDownloadRegistry.getInstance().addModel(model);
            this.downloadId = model.getId();
            this.downloadModel = model;
            // When AdChecker asks for it, the model is tagged with extra value 3, and the stored
            // ad info is updated and saved only if it differs, which avoids a needless write.
            if (AdChecker.needsExtraValue(model)) {
                ((AdDownloadModel) this.downloadModel).setExtraValue(3L);
                DownloadAdInfo downloadAdInfo = AdDownloadRegistry.getInstance().getAdInfo(downloadId);
                if (downloadAdInfo != null && downloadAdInfo.getExtraValue() != 3L) {
                    downloadAdInfo.setExtraValue(3L);
                    AdEventReporter.getInstance().saveAdInfo(downloadAdInfo);
                }
            }
        }
        return this;
    }

    /**
     * A null config is allowed: getEventConfig then supplies a default, and isDefaultScene is
     * computed from that default.
     */
    public DownloadActionHandler bindEventConfig(DownloadEventConfig eventConfig) {
        this.eventConfig = eventConfig;
        isDefaultScene = getEventConfig().getDownloadScene() == 0;
        // Registered under the current downloadId, so binding the model first gives the right key.
        AdDownloadRegistry.getInstance().addEventConfig(downloadId, getEventConfig());
        return this;
    }

    /**
     * Reads downloadModel's settings and extra JSON, so the model must be bound first.
     * getDownloadController() creates a default controller when null was passed.
     */
    public DownloadActionHandler bindDownloadController(DownloadController controller) {
        downloadController = controller;
        // A per-model setting of 1 switches the controller to link mode 1.
        if (DownloadSettingHelper.getSettingByModel(downloadModel).optInt(decode(306, 321, 861)) == 1) {
            getDownloadController().setLinkMode(1);
        }
        // With the global flag on, a positive value under the extra key disables the new-activity
        // flow on the controller.
        if (DownloadSetting.obtainGlobal().optBugFix(decode(321, 336, 8023))){
            JSONObject jsonObject = downloadModel.getExtra();
            if (jsonObject != null && jsonObject.optInt(decode(336, 346, 1247)) > 0) {
                getDownloadController().setEnableNewActivity(false);
            }
        }
        AdDownloadRegistry.getInstance().addController(downloadId, getDownloadController());
        return this;
    }


    /**
     * Storage strength comes from settings: the first key equal to 1 stores the listener strongly,
     * otherwise the second key equal to 1 stores a WeakReference, otherwise a SoftReference. For
     * example, with both keys at 0, putStatusListener(5, l) stores new SoftReference<>(l) under 5.
     */
    public DownloadActionHandler putStatusListener(int helperId, DownloadStatusChangeListener listener) {
        if (listener == null) {
            return this;
        }
        if (AdDownloadHost.getSettings().optInt(decode(261, 286, 9558)) == 1) {
            statusListeners.put(helperId, listener);
        } else if (AdDownloadHost.getSettings().optInt(decode(286, 306, 6)) == 1) {
            statusListeners.put(helperId, new WeakReference<>(listener));
        } else {
            statusListeners.put(helperId, new SoftReference<>(listener));
        }
        return this;
    }

    /**
     * Sends a click event of type 1 only when the caller asks, then takes the normal click route.
     */
    public void resumeDownload(boolean startClick) {
        if (startClick) {
            AdEventSender.getInstance().sendClickEvent(downloadId, 1);
        }
        handleDownloadClick();
    }

    /**
     * Entry point for action 2; it may clear the task's notification before taking the
     * download-action route.
     */
    public void handleStartOrCancel(boolean isFromNotification) {
        handleCancelNotification(isFromNotification);
    }

    /**
     * hasInstaller=false shows the listener's compliance dialog and true shows the market-failed
     * variant. In both cases the reference is then dropped so a dialog appears at most once per
     * listener. Returns false, with a warning, when no listener is available or the call throws.
     */
    public boolean handleComplianceDialog(boolean hasInstaller) {
        try {
            if (buttonClickListenerRef != null && buttonClickListenerRef.get() != null) {
                if (!hasInstaller) {
                    buttonClickListenerRef.get().handleComplianceDialog(true);
                } else {
                    buttonClickListenerRef.get().handleMarketFailedComplianceDialog();
                }
                buttonClickListenerRef = null;
            } else {
                com.ss.android.downloadlib.log.AdLogger.getInstance().reportWarning(decode(758, 799, 8914));
                return false;
            }
        } catch (Exception e) {
            com.ss.android.downloadlib.log.AdLogger.getInstance().reportWarning(decode(758, 799, 8914));
            return false;
        }
        return true;
    }


    /**
     * False when no button listener was set; otherwise AdChecker decides, and the referent may
     * already be null because it is held softly.
     */
    public boolean handleButtonClick() {
        if (buttonClickListenerRef == null) {
            return false;
        }
        return AdChecker.checkButtonClick(downloadModel, buttonClickListenerRef.get());
    }

    /**
     * A non-zero setting (default 0) disables quick apps. Otherwise an activity is started for the
     * quick app URI only when the model carries a non-empty open URL and DelayedDownloadManager
     * reports the current info's status as unset. downloadModel must be non-null here.
     */
    public boolean tryOpenQuickApp() {
        if (AdDownloadHost.getSettings().optInt(decode(709, 732, 9065), 0) != 0) {
            return false;
        }
        boolean result = false;
        if (downloadModel.getQuickAppModel() != null && !TextUtils.isEmpty(downloadModel.getQuickAppModel().getOpenUrl()) && DelayedDownloadManager.isStatusUnset(downloadInfo)) {
            Uri uri = Uri.parse(downloadModel.getQuickAppModel().getOpenUrl());
            result = JsonUtils.tryStartActivity(getContext(), new Intent(decode(732, 758, 7945), uri));
        }
        return result;
    }

    /**
     * Action 1 maps to message 5 and action 2 to message 4. On a successful route a click event is
     * sent and a delayed status check for that message is scheduled; on failure a negative
     * quick-app event is sent. The return value decides whether handleComplianceAction falls back.
     */
    private boolean launchQuickApp(int actionType) {
        if (!tryOpenQuickApp()) return false;
        String uri = downloadModel.getQuickAppModel().getOpenUrl();
        int messageWhat = -1;
        switch (actionType) {
            case 1:
                messageWhat = 5;
                break;
            case 2:
                messageWhat = 4;
                break;
        }
        if (downloadModel instanceof AdDownloadModel) {
            ((AdDownloadModel) downloadModel).setFunnelType(3);//标记漏斗类型
        }
        // Success is judged by whether the router can handle the URI, not by the earlier activity
        // start.
        boolean jumpSuccess = DownloadRouter.canHandleUrl(AdDownloadHost.getContext(), uri);
        if (jumpSuccess) {
            AdEventSender.getInstance().sendClickEvent(downloadId, actionType);
            Message statusCheck = Message.obtain();
            statusCheck.what = messageWhat;
            statusCheck.obj = downloadModel.getId();
            DelayedDownloadManager.getInstance().scheduleStatusCheck(this, messageWhat, downloadModel);
        } else {
            AdEventSender.getInstance().sendQuickAppEvent(downloadId, false, 0);
        }
        return jumpSuccess;
    }

    /**
     * When the per-model setting is 1 and a task exists, its notification is cancelled before the
     * action runs.
     */
    private void handleCancelNotification(boolean canNotify) {
        if (DownloadSettingHelper.getSettingByModel(downloadModel).optInt(decode(60, 78, 1486)) == 1 && downloadInfo != null) {
            DownloadNotificationManager.getInstance().cancelNotification(downloadInfo.getId());
        }
        handleDownloadAction(canNotify);
    }

    /**********************************************************************************************************************************************
     *
     *
     *											以下是下载操作逻辑
     *
     *
     *******************************************************************************************************************************************/


    private void handleDownloadClick() {
        // The helper decides from the current info whether a click means download. If so it goes
        // to handleDownloadAction without a second click event; if not, the item-click listener or
        // the host default handles it.
        DownloadLogger.log(TAG, decode(42, 46, 11907), null);
        if (actionHandler.shouldDownload(downloadInfo)) {
            DownloadLogger.log(TAG, decode(46, 53, 4935), null);
            handleDownloadAction(false);
        } else {
            DownloadLogger.log(TAG, decode(53, 60, 3395), null);
            performItemClick();
        }
    }

    /**
     * Two routes: needsRestart true means no usable task and a new one is created (else branch);
     * false means an existing task is resumed, restarted or reserved by status. needsRestart
     * returns true for a null downloadInfo, so downloadInfo is non-null throughout the first
     * branch.
     */
    private void handleDownloadAction(final boolean startClick) {
        DownloadLogger.log(TAG, decode(93, 97, 7015), null);
        if (!needsRestart()) {
            DownloadLogger.log(TAG, decode(97, 128, 11195) + downloadInfo.getStatus(), null);
            // Copies the model's Wi-Fi-only requirement onto the existing task before any restart.
            if (downloadInfo != null && downloadModel != null) {
                downloadInfo.setOnlyWifi(downloadModel.isNeedWifi());
            }
            int downloadStatus = downloadInfo.getStatus();
            // Captured as finals because the callbacks below run later, while downloadInfo may
            // have been replaced by then.
            final int id = downloadInfo.getId();
            final DownloadAdInfo downloadAdInfo = AdDownloadRegistry.getInstance().getAdInfo(downloadInfo);
            final int status = downloadStatus;
            // Statuses -2 and -1 go through preconnect first; any other non-active status restarts
            // at once; an active status is paused or reserved only if the model enables pausing,
            // and otherwise nothing happens.
            if (downloadStatus == -2 || downloadStatus == -1) {
                actionHandler.onDownloadClick(downloadInfo, startClick);
                if (downloadAdInfo != null) {
                    downloadAdInfo.setEventTime(System.currentTimeMillis());
                    downloadAdInfo.setLastUpdateTime(downloadInfo.getCurBytes());
                }
                // Clears any Wi-Fi reservation flag before the task is restarted by hand.
                downloadInfo.setDownloadFromReserveWifi(false);
                taskScheduler.setDownloadParams(new AdDownloadEntry(downloadId, downloadModel, getEventConfig(), getDownloadController()));
                // The callback reads the downloadInfo field at completion time rather than the
                // value captured here.
                taskScheduler.startPreconnect(id, downloadInfo.getCurBytes(), downloadInfo.getTotalBytes(), new ActionCallback() {
                    @Override
                    public void onComplete() {
                        // The pause branch sets this flag, so a pause that arrives first prevents
                        // this pending restart.
                        if (taskScheduler.isEnabled()) {
                            return;
                        }
                        startAppDownload(id, status, downloadInfo);
                    }
                });
                // Only for status -2 and when the ad's setting is 1: a message of type 13 is shown
                // 500 ms later through the shared handler, outside mainHandler, so teardown does
                // not cancel it.
                if (downloadStatus == -2 && DownloadSettingHelper.getSettingForAd(downloadAdInfo).optInt(decode(156, 181, 7880), 0) == 1) {
                    HandlerProvider.getInstance().getHandler().postDelayed(new Runnable() {
                        // Runnable-local table read by its own decode.
                        private static short[] ENCODED = {-1601, -15313, -704, -5562, 11056};

                        @Override
                        public void run() {
                            AdDownloadHost.getDownloadUi().showMessage(13, AdDownloadHost.getContext(), downloadModel, decode(0, 5, -23475), null, 0);
                        }

                        private static String decode(int start, int end, int key) {
                            char[] chars = new char[end - start];
                            for (int i = 0; i < end - start; i++) {
                                chars[i] = (char) (ENCODED[start + i] ^ key);
                            }
                            return new String(chars);
                        }
                    }, 500);
                }

            } else if (!DownloadActionHelper.isActiveStatus(downloadStatus)) {
                // Non-active statuses skip preconnect and go straight to the status click.
                actionHandler.onDownloadClick(downloadInfo, startClick);
                startAppDownload(id, downloadStatus, downloadInfo);
            } else if (downloadModel.enablePause()) {
                // Enabling the scheduler makes any pending preconnect callback return early, so
                // the task is not restarted while it is being paused.
                taskScheduler.setEnabled(true);
                DownloadTaskScheduler.getInstance().scheduleChecked(AdDownloadRegistry.getInstance().getAdInfo(downloadId));
                // Setting value 1 (default 0) picks the secondary chain, which can also delete the
                // task; otherwise the primary chain runs.
                boolean enableReserveWifi = DownloadSettingHelper.getSettingForAd(downloadAdInfo).optInt(decode(128, 156, 12184), 0) == 1;
                if (enableReserveWifi) {
                    SecondaryDownloadChain.getInstance().handle(downloadAdInfo, downloadStatus, new ReserveCallback() {
                        private static short[] ENCODED = {9713, 9726, 9711, 9672, 9727, 9718, 9721, 9715, 9723, 9714,
                                9672, 9703, 9718, 9698, 9700, 9714, 1662, 1660, 1651, 1662, 1656, 1649, 1602, 1645,
                                1660, 1640, 1646, 1656, 1602, 1647, 1656, 1646, 1656, 1647, 1643, 1656, 1602, 1642,
                                1652, 1659, 1652, 1602, 1662, 1660, 1651, 1662, 1656, 1649, 1602, 1650, 1651, 1602,
                                1642, 1652, 1659, 1652};

                        // If the info was dropped meanwhile and the global flag is on, it is
                        // reloaded by id. On Wi-Fi, a task reserved to resume on Wi-Fi has its
                        // reservation stopped and an event sent instead of a status click; in
                        // every other case the status click runs with the originally captured
                        // status.
                        @Override
                        public void onResult(DownloadAdInfo info) {
                            if (downloadInfo == null && DownloadSetting.obtainGlobal().optBugFix(decode(0, 16, 9623))) {
                                downloadInfo = Downloader.getInstance(AdDownloadHost.getContext()).getDownloadInfo(id);
                            }
                            actionHandler.onDownloadClick(downloadInfo, startClick);
                            if (downloadInfo != null && DownloadUtils.isWifi(AdDownloadHost.getContext()) && downloadInfo.isPauseReserveOnWifi()) {
                                downloadInfo.stopPauseReserveOnWifi();
                                AdEventSender.getInstance().sendEvent(decode(16, 56, 1565), downloadAdInfo);
                            } else {
                                startAppDownload(id, status, downloadInfo);
                            }
                        }

                        private static String decode(int start, int end, int key) {
                            char[] chars = new char[end - start];
                            for (int i = 0; i < end - start; i++) {
                                chars[i] = (char) (ENCODED[start + i] ^ key);
                            }
                            return new String(chars);
                        }
                    }, new DeleteCallback() {
                        // The secondary chain can ask for removal, which cancels the task and
                        // deletes its file.
                        @Override
                        public void delete() {
                            cancelDownload(true);
                        }
                    });
                } else {
                    // Same result handling as the secondary chain, but with no delete callback.
                    PrimaryDownloadChain.getInstance().handle(downloadAdInfo, downloadStatus, new ReserveCallback() {
                        private static short[] ENCODED = {4529, 4542, 4527, 4488, 4543, 4534, 4537, 4531, 4539, 4530,
                                4488, 4519, 4534, 4514, 4516, 4530, 2587, 2570, 2590, 2584, 2574, 2612, 2585, 2574,
                                2584, 2574, 2585, 2589, 2574, 2612, 2588, 2562, 2573, 2562, 2612, 2568, 2570, 2565,
                                2568, 2574, 2567, 2612, 2564, 2565, 2612, 2588, 2562, 2573, 2562};

                        @Override
                        public void onResult(DownloadAdInfo info) {
                            if (downloadInfo == null && DownloadSetting.obtainGlobal().optBugFix(decode(0, 16, 4567))) {
                                downloadInfo = Downloader.getInstance(AdDownloadHost.getContext()).getDownloadInfo(id);
                            }
                            actionHandler.onDownloadClick(downloadInfo, startClick);
                            if (downloadInfo != null && DownloadUtils.isWifi(AdDownloadHost.getContext()) && downloadInfo.isPauseReserveOnWifi()) {
                                downloadInfo.stopPauseReserveOnWifi();
                                AdEventSender.getInstance().sendEvent(decode(16, 49, 2667), downloadAdInfo);
                            } else {
                                startAppDownload(id, status, downloadInfo);
                            }
                        }

                        private static String decode(int start, int end, int key) {
                            char[] chars = new char[end - start];
                            for (int i = 0; i < end - start; i++) {
                                chars[i] = (char) (ENCODED[start + i] ^ key);
                            }
                            return new String(chars);
                        }
                    });
                }
            }
        } else {
            // New-task route; the registry entry is dereferenced without a null check.
            AdDownloadEntry entry = AdDownloadRegistry.getInstance().getEntry(downloadId);
            if (isDefaultScene) {
                // In scene 0 with a handled button click, the compliance dialog comes first; the
                // download starts only when the dialog was shown and the controller asks to
                // auto-download on card show.
                if (handleButtonClick()) {
                    if (handleComplianceDialog(false)) {
                        DownloadController controller = entry.controller;
                        if (controller != null && controller.isAutoDownloadOnCardShow()) {
                            checkPermissionAndStart(startClick, true);
                        }
                    }
                } else {
                    checkPermissionAndStart(startClick, true);
                }
            } else {
                if (downloadModel.isAd()) {
                    DownloadController controller = entry.controller;
                    // For ads, when the controller allows the compliance dialog, the model's deep
                    // link is restricted and the compliance manager accepts the request, the
                    // manager owns the flow and nothing starts here.
                    if (controller != null && controller.enableShowComplianceDialog() && entry.model != null
                            && DownloadComplianceManager.getInstance().isDeepLinkRestricted(entry.model)
                            && DownloadComplianceManager.getInstance().processDownloadRequest(entry)) {
                        return;
                    }
                }
                checkPermissionAndStart(startClick, true);
            }
        }
    }

    /**
     * Sends a click event of type 2 when asked. When storage permission is missing and the
     * controller does not use the new activity, the file path is switched to the helper's default.
     * The setting type then chooses: type 0 asks for permission first, any other type starts at
     * once.
     */
    public void checkPermissionAndStart(boolean startClick, final boolean autoResume) {
        if (startClick) {
            AdEventSender.getInstance().sendClickEvent(downloadId, 2);
        }
        // Older SDKs check one permission; newer ones switch the path only when all three
        // permissions are missing.
        if (!JsonUtils.isHighSdkVersion()) {
            if (!PermissionUtils.hasPermission(decode(499, 540, 1287)) && !getDownloadController().enableNewActivity()) {
                downloadModel.setFilePath(actionHandler.getDefaultFilePath());
            }
        } else if (!PermissionUtils.hasPermission(decode(540, 576, 9534))
                && !PermissionUtils.hasPermission(decode(576, 611, 453))
                && !PermissionUtils.hasPermission(decode(611, 646, 804)) && !getDownloadController().enableNewActivity()) {
            downloadModel.setFilePath(actionHandler.getDefaultFilePath());
        }
        switch (DownloadSettingHelper.getSettingTypeByModel(downloadModel)) {
            case 0:
                DownloadLogger.log(TAG, decode(646, 660, 8035), null);
                {
                    // A denial is only logged, so no download starts and no callback reaches the
                    // caller.
                    actionHandler.requestPermission(new PermissionCallback() {
                        private static short[] ENCODED = {1872, 1890, 1891, 1892, 1792, 1875, 1876, 1857, 1874, 1876, 1792, 1860,
                                1871, 1879, 1870, 1868, 1871, 1857, 1860, 2447, 2493, 2492, 2491, 2527, 2448, 2449, 2491, 2458,
                                2449, 2454, 2458, 2459};

                        @Override
                        public void onGranted() {
                            DownloadLogger.log(TAG, decode(0, 19, 1824), null);
                            checkAndStart(autoResume);
                        }

                        @Override
                        public void onDenied(String message) {
                            DownloadLogger.log(TAG, decode(19, 32, 2559), null);
                        }

                        private static String decode(int start, int end, int key) {
                            char[] chars = new char[end - start];
                            for (int i = 0; i < end - start; i++) {
                                chars[i] = (char) (ENCODED[start + i] ^ key);
                            }
                            return new String(chars);
                        }
                    });
                }
                break;
            // Non-zero setting types start without asking for permission.
            default:
                checkAndStart(autoResume);
                break;
        }
    }

    /**
     * Routes a DownloadInfo through mainHandler so handleMessage adopts it on the UI thread, and
     * only while started.
     */
    private void sendInfoMessage(DownloadInfo downloadInfo) {
        Message message = Message.obtain();
        message.what = 3;
        message.obj = downloadInfo;
        mainHandler.sendMessage(message);
    }

    /**
     * With the global flag off, the status click is always sent. With it on, the click is sent
     * only for status -3 or a task the dispatcher can resume; any other task is started anew with
     * no click event and no auto-resume.
     */
    private void startAppDownload(int id, int status, DownloadInfo downloadInfo) {
        if (DownloadSetting.obtainGlobal().optBugFix(decode(27, 42, 2587))) {
            if (status == -3 || DownloadProcessDispatcher.getInstance().canResume(id)) {
                AppDownloadManager.getInstance().handleStatusClick(AdDownloadHost.getContext(), id, status);
            } else {
                checkPermissionAndStart(false, false);
            }
        } else {
            AppDownloadManager.getInstance().handleStatusClick(AdDownloadHost.getContext(), id, status);
        }

    }

    /**
     * Preconnect with id and byte counts 0 because no task exists yet; the start is skipped if the
     * scheduler was enabled meanwhile.
     */
    private void checkAndStart(final boolean autoResume) {
        taskScheduler.setDownloadParams(new AdDownloadEntry(downloadId, downloadModel, getEventConfig(), getDownloadController()));
        taskScheduler.startPreconnect(0, 0, 0, new ActionCallback() {
            @Override
            public void onComplete() {
                if (taskScheduler.isEnabled()) {
                    return;
                }
                startDownload(autoResume);
            }
        });

    }

    /**
     * Listeners hear onDownloadStart before the helper starts the task. A result of 0 is handled
     * as failure: a placeholder info with status -1 is posted, an error event with code 2 is sent
     * and a warning logged. A non-zero result updates an existing info or, when autoResume is set,
     * asks the helper to auto-resume.
     */
    private void startDownload(boolean autoResume) {
        if (statusListeners.size() != 0) {
            for (DownloadStatusChangeListener statusChangeListener : DownloadStatusHelper.getListeners(statusListeners)) {
                statusChangeListener.onDownloadStart(downloadModel, getDownloadController());
            }
        }
        int result = actionHandler.startDownload(AdDownloadHost.getContext(), downloadListener);
        DownloadLogger.log(TAG, decode(181, 194, 6782) + result, null);
        if (result != 0) {
            // With the global flag on, the existing info is not updated here and only the
            // autoResume branch can run.
            if (downloadInfo != null && !DownloadSetting.obtainGlobal().optBugFix(decode(194, 209, 10850))) {
                actionHandler.onDownloadClick(downloadInfo, false);
            } else if (autoResume) {
                actionHandler.handleAutoResume();
            }
        } else {
            // Placeholder built from the URL alone, so listeners get a failed state even though no
            // task exists.
            DownloadInfo info = new DownloadInfo.Builder(downloadModel.getDownloadUrl()).build();
            info.setStatus(-1);
            sendInfoMessage(info);
            AdEventSender.getInstance().sendDownloadErrorEvent(downloadId, new BaseException(2, decode(209, 236, 626)));
            com.ss.android.downloadlib.log.AdLogger.getInstance().reportWarning(decode(236, 245, 11250));
        }
        // Runs after either outcome; the helper decides from hasActiveDownload() whether the item
        // click also fires.
        if (actionHandler.shouldPerformItemClick(hasActiveDownload())) {
            DownloadLogger.log(TAG, decode(245, 261, 7544) + result, null);
            performItemClick();
        }
    }

    /**
     * True means no usable task exists, so a new one must be created; null info is always true.
     * Flag on: status -3 with no bytes, status 0, status -4, or a succeeded task whose file is
     * gone. Flag off: status 0, or any non -3 status the downloader cannot resume. Example: flag
     * off, status -2, canResume false gives true.
     */
    private boolean needsRestart() {
        if (DownloadSetting.obtainGlobal().optBugFix(decode(78, 93, 4016))) {
            if (downloadInfo == null) {
                return true;
            }
            boolean result = (downloadInfo.getStatus() == -3 && downloadInfo.getCurBytes() <= 0) || (downloadInfo.getStatus() == 0) || (downloadInfo.getStatus() == -4);
            if (!result) {
                // If the file check throws, the result stays false and the existing task is used.
                try {
                    result = DownloadUtils.isDownloadSuccessAndFileNotExist(downloadInfo.getStatus(), downloadInfo.getSavePath(), downloadInfo.getName());
                } catch (Exception ignored) {
                }
            }
            return result;
        }
        if (downloadInfo == null) {
            return true;
        }
        boolean result = (downloadInfo.getStatus() != -3 && !Downloader.getInstance(AdDownloadHost.getContext()).canResume(downloadInfo.getId())) || (downloadInfo.getStatus() == 0);
        return result;
    }

    /**
     * Unlike the controller, the default config is not cached, so each call without a bound config
     * returns a new object.
     */
    private DownloadEventConfig getEventConfig() {
        if (eventConfig == null) {
            return new AdDownloadEventConfig.Builder().build();
        } else {
            return eventConfig;
        }
    }

    /**
     * Creates and caches a default controller, so the registry and later calls share one instance.
     */
    private DownloadController getDownloadController() {
        if (downloadController == null) {
            downloadController = new AdDownloadController.Builder().build();
        }
        return downloadController;
    }

    /**
     * Parameters are URL, package name and, when set, the deep link as a third element; the task
     * reads them by position.
     */
    private void startInfoLoad() {
        if (infoLoadTask != null && infoLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
            infoLoadTask.cancel(true);
        }
        infoLoadTask = new DownloadInfoLoadTask();
        if (!TextUtils.isEmpty(deepLink)) {
            AsyncTaskUtils.execute(infoLoadTask, new String[]{downloadModel.getDownloadUrl(), downloadModel.getPackageName(), deepLink});
        } else {
            AsyncTaskUtils.execute(infoLoadTask, new String[]{downloadModel.getDownloadUrl(), downloadModel.getPackageName()});
        }
    }

    /**
     * Only what 3 is handled; the info is stored before dispatch so listeners and later clicks see
     * the same object.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg == null || !isStarted) return;
        int id = msg.what;
        if (id == 3) {
            DownloadInfo info = (DownloadInfo) msg.obj;
            downloadInfo = info;
            actionHandler.handleStatusMessage(msg, getShortInfo(), statusListeners);
        }
    }

    /**
     * With no listeners it returns at once and the info keeps its status; otherwise the info is
     * marked -4, which makes needsRestart true under the global flag and makes the next load drop
     * the info.
     */
    public void notifyIdle() {
        if (statusListeners.size() == 0) return;
        for (DownloadStatusChangeListener listener : DownloadStatusHelper.getListeners(statusListeners)) {
            listener.onIdle();
        }
        if (downloadInfo != null) {
            downloadInfo.setStatus(-4);
        }
    }

    /**
     * Lazily created and shared, so every listener receives the same mutable object.
     */
    private DownloadShortInfo getShortInfo() {
        if (shortInfo == null) shortInfo = new DownloadShortInfo();
        return shortInfo;
    }

    /**
     * False for no task or status 0.
     */
    public boolean hasActiveDownload() {
        return downloadInfo != null && downloadInfo.getStatus() != 0;
    }

    /**
     * Looks up the persisted task off the main thread and reconciles it with installed-app state
     * on the main thread. It reads the outer fields, so results depend on the model at that
     * moment.
     */
    private class DownloadInfoLoadTask extends AsyncTask<String, Integer, DownloadInfo> {

        @Override
        protected DownloadInfo doInBackground(String... strings) {
            DownloadInfo info = null;
            // Runs the lookup only when the URL element is non-empty; otherwise the result is
            // null.
            if (strings != null && (strings.length < 1 || !TextUtils.isEmpty(strings[0]))) {
                String deepLink = "";
                if (strings.length >= 3 && !TextUtils.isEmpty(strings[2])) {
                    deepLink = strings[2];
                }
                String downloadUrl = strings[0];
                // With a model file path, the lookup is by deep link plus path (through an id) or
                // by URL plus path; without one, only the AppDownloadManager lookup below runs.
                if (downloadModel != null && !TextUtils.isEmpty(downloadModel.getFilePath())) {
                    if (!TextUtils.isEmpty(deepLink)) {
                        int id = Downloader.getInstance(AdDownloadHost.getContext()).getDownloadId(deepLink, downloadModel.getFilePath());
                        info = Downloader.getInstance(AdDownloadHost.getContext()).getDownloadInfo(id);
                    } else {
                        info = Downloader.getInstance(AdDownloadHost.getContext()).getDownloadInfo(downloadUrl, downloadModel
                                .getFilePath());
                    }
                }


                // Falls back to AppDownloadManager, keyed by the deep link when one was given and
                // otherwise by the URL.
                if (info == null) {
                    if (!TextUtils.isEmpty(deepLink)) {
                        info = AppDownloadManager.getInstance().getAppDownloadInfo(AdDownloadHost.getContext(), deepLink);
                    } else {
                        info = AppDownloadManager.getInstance().getAppDownloadInfo(AdDownloadHost.getContext(), downloadUrl);
                    }
                }
            }
            return info;
        }

        /**
         * Does nothing if cancelled or no model is bound. The version check feeds
         * InstallStatusChecker, and isInstalled() picks the branch.
         */
        @Override
        protected void onPostExecute(DownloadInfo downloadInfo) {
            super.onPostExecute(downloadInfo);
            if (!isCancelled() && downloadModel != null) {
                try {
                    VersionInfo versionInfo = JsonUtils.checkVersion(downloadModel.getPackageName(), downloadModel.getVersionCode(), downloadModel.getVersionName());
                    InstallStatusChecker.getInstance().check(downloadModel.getVersionCode(), versionInfo.getInstalledVersion(), AdDownloadRegistry.getInstance().getAdInfo(downloadInfo));
                    boolean supportVersionCheck = versionInfo.isInstalled();
                    // Adopts the loaded task when it has a real id and either the app is installed
                    // or its file is not reported missing after success.
                    if (downloadInfo != null && downloadInfo.getId() != 0 && (supportVersionCheck || !Downloader.getInstance(AdDownloadHost.getContext()).isDownloadSuccessAndFileNotExist(downloadInfo))) {
                        Downloader.getInstance(AdDownloadHost.getContext()).removeTaskMainListener(downloadInfo.getId());
                        // A current info already marked -4 by notifyIdle wins: the field is
                        // cleared instead of adopting the loaded task, and no listener is
                        // attached.
                        if (DownloadActionHandler.this.downloadInfo != null && DownloadActionHandler.this.downloadInfo.getStatus() == -4) {
                            DownloadActionHandler.this.downloadInfo = null;
                        } else {
                            DownloadActionHandler.this.downloadInfo = downloadInfo;
                            if (bugFixEnabled) {
                                Downloader.getInstance(AdDownloadHost.getContext()).setMainThreadListener(DownloadActionHandler.this.downloadInfo.getId(), downloadListener, false);
                            } else {
                                Downloader.getInstance(AdDownloadHost.getContext()).setMainThreadListener(DownloadActionHandler.this.downloadInfo.getId(), downloadListener);
                            }
                        }
                        actionHandler.updateStatus(DownloadActionHandler.this.downloadInfo, getShortInfo(), DownloadStatusHelper.getListeners(statusListeners));
                    } else {
                        // A succeeded task whose file is gone has its notification cancelled and
                        // is dropped.
                        if (downloadInfo != null && Downloader.getInstance(AdDownloadHost.getContext()).isDownloadSuccessAndFileNotExist(downloadInfo)) {
                            DownloadNotificationManager.getInstance().cancelNotification(downloadInfo.getId());
                            DownloadActionHandler.this.downloadInfo = null;
                        }
                        // An info still held from before gets its downloader listener re-attached.
                        if (DownloadActionHandler.this.downloadInfo != null) {
                            Downloader.getInstance(AdDownloadHost.getContext()).removeTaskMainListener(DownloadActionHandler.this.downloadInfo.getId());
                            if (bugFixEnabled) {
                                Downloader.getInstance(getContext()).setMainThreadListener(DownloadActionHandler.this.downloadInfo.getId(), downloadListener, false);
                            } else {
                                Downloader.getInstance(getContext()).setMainThreadListener(DownloadActionHandler.this.downloadInfo.getId(), downloadListener);
                            }
                        }

                        // Example: app installed and no stored task, so the field becomes a
                        // placeholder with status -3 and listeners show that state; when not
                        // installed, listeners go idle and the field is null.
                        if (supportVersionCheck) {
                            DownloadActionHandler.this.downloadInfo = new DownloadInfo.Builder(downloadModel.getDownloadUrl()).build();
                            DownloadActionHandler.this.downloadInfo.setStatus(-3);
                            actionHandler.updateStatus(DownloadActionHandler.this.downloadInfo, getShortInfo(), DownloadStatusHelper.getListeners(statusListeners));
                        } else {
                            for (DownloadStatusChangeListener statusChangeListener : DownloadStatusHelper.getListeners(statusListeners)) {
                                statusChangeListener.onIdle();
                            }
                            DownloadActionHandler.this.downloadInfo = null;
                        }
                    }
                    // Runs after every branch that did not throw, with the final field value,
                    // possibly null.
                    actionHandler.onInfoLoaded(DownloadActionHandler.this.downloadInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Posted to mainHandler so listeners hear it on the UI thread; it is not gated by isStarted,
     * but teardown's queue clear drops it if still pending.
     */
    public void notifyInstalled() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadStatusChangeListener statusChangeListener : DownloadStatusHelper.getListeners(statusListeners)) {
                    statusChangeListener.onInstalled(getShortInfo());
                }
            }
        });
    }

    /**
     * A custom listener is used once and then dropped; afterwards the host's item-click handler
     * takes over.
     */
    private void performItemClick() {
        if (itemClickListenerRef != null && itemClickListenerRef.get() != null) {
            itemClickListenerRef.get().onItemClick(downloadModel, getEventConfig(), getDownloadController());
            itemClickListenerRef = null;
        } else {
            //走默认逻辑
            AdDownloadHost.getItemClickHandler().handleItemClick(getContext(), downloadModel, getDownloadController(), getEventConfig());
        }
    }

    interface IdCallback {
        void onIdLoaded(long id);
    }

    /**
     * Completion hook for preconnect; both implementations start a download only when the
     * scheduler is not enabled.
     */
    interface ActionCallback {
        void onComplete();
    }

    //按异或还原 ENCODED 中 [start, end) 区间的字符串
    private static String decode(int start, int end, int key) {
        // The slice is half-open, so the result has end - start characters, and start..end must
        // lie inside ENCODED or an ArrayIndexOutOfBoundsException follows. For example decode(2,
        // 5, k) yields three chars: ENCODED[2]^k, ENCODED[3]^k and ENCODED[4]^k, each cut to 16
        // bits by the char cast.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (ENCODED[start + i] ^ key);
        }
        return new String(chars);
    }

}
