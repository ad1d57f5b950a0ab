/*
 * Runs an optional pre-request step before a download action and then calls the action's
 * onComplete. startPreconnect checks the setting switches, finds or saves the ad info, and then
 * uses the known content length, fetches HTTP head info to learn it, or skips. A delayed runnable
 * on the handler completes the action if nothing else has. preconnectAndReport turns the length
 * and settings into a time budget, reports timings and, if time remains, asks the preconnect host
 * to connect; on success it leaves onComplete uncalled. fetchFinished is shared by the timer, the
 * head callback and preconnectAndReport, so that completion is not raised twice.
 */
package com.ss.android.downloadlib.addownload;

import android.os.Handler;

import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.addownload.model.AdDownloadRegistry;
import com.ss.android.downloadlib.addownload.model.AdDownloadEntry;
import com.ss.android.downloadlib.addownload.model.AdEventReporter;
import com.ss.android.downloadlib.addownload.task.DownloadTaskCallback;
import com.ss.android.downloadlib.addownload.task.DownloadTaskRegistry;
import com.ss.android.downloadlib.addownload.task.DownloadTaskUtils;
import com.ss.android.downloadlib.event.AdEventSender;
import com.ss.android.downloadlib.jump.DownloadSettingHelper;
import com.ss.android.downloadlib.jump.JsonUtils;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.network.IFetchHttpHeadInfoListener;
import com.ss.android.socialbase.downloader.network.connectionpool.DownloadPreconnecter;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预请求相关操作
 */
public class AdPreconnectController {

    /**
     * Set false at each start. preconnectAndReport, the head callback and the timeout runnable
     * each set it true, and the latter two return without acting if it is already true.
     */
    private AtomicBoolean fetchFinished = new AtomicBoolean(false); // 保证下载回调只触发一次
    /**
     * Must be set through setDownloadParams before startPreconnect, which reads the download URL
     * from its model.
     */
    private AdDownloadEntry downloadParams;
    /**
     * Runs the timeout runnable and the posted onComplete calls, so completion happens on this
     * handler's looper thread.
     */
    private Handler handler;
    /**
     * Reset to false by each startPreconnect and otherwise changed only through setEnabled.
     */
    private AtomicBoolean enabled = new AtomicBoolean(false);

    AdPreconnectController(Handler handler) {
        this.handler = handler;
    }

    /**
     * Every duration and budget in this class is a difference or comparison of values from this
     * call.
     */
    private static long getCurrentTime() {
        return JsonUtils.getTime(0);
    }

    /**
     * Returns 0 when no preconnect host is registered.
     */
    public static long getPreconnectTimeout() {
        if (AdDownloadHost.getPreconnectHost() != null) {
            return AdDownloadHost.getPreconnectHost().getTimeout();
        }
        return 0;
    }

    public void setDownloadParams(AdDownloadEntry downloadParams) {
        this.downloadParams = downloadParams;
    }

    public boolean isEnabled() {
        return this.enabled.get();
    }

    public void setEnabled(boolean enabled) {
        this.enabled.set(enabled);
    }

    /**
     * 开始执行预请求任务
     */
    void startPreconnect(final int id, final long preconnectTimeout, long contentLength, final DownloadActionHandler.ActionCallback action) {
        // Cleared even when action is null and the method does nothing else.
        enabled.set(false);
        // With no action there is nothing to complete, so no timer is scheduled and no ad info is
        // saved.
        if (action == null) {
            return;
        }
        // If either switch is off, the action completes synchronously on the caller's thread.
        if (!DownloadSettingHelper.isIntOptionOn(id) || !DownloadSettingHelper.isLongOptionOn(id)) {
            action.onComplete(); // 开关关闭，直接回调
            return;
        }

        final long TIMEOUT = DownloadSettingHelper.getSettingTimeout(id); // 预请求总超时时间
        // Reset before any async work, so a true value left by an earlier run cannot silence this
        // run's timer or head callback.
        fetchFinished.set(false);
        // downloadParams must be non-null here.
        final String url = downloadParams.model.getDownloadUrl();
        // 没有广告数据时新建并保存
        DownloadAdInfo adInfo = AdDownloadRegistry.getInstance().getAdInfoByUrl(url);
        // Reuses ad info already registered for this URL; otherwise creates one and saves it so
        // later lookups by URL find it.
        if (adInfo == null) {
            adInfo = new DownloadAdInfo(downloadParams.model, downloadParams.eventConfig, downloadParams.controller, 0);
            AdDownloadRegistry.getInstance().save(adInfo);
        }
        final DownloadAdInfo finalAdInfo = adInfo;
        // Cleared here and set true again only when a preconnect succeeds in preconnectAndReport.
        finalAdInfo.setPendingTask(false);

        if (AdDownloadHost.getPreconnectHost() != null) {
            AdDownloadHost.getPreconnectHost().notifyStart(finalAdInfo.getAdId()); // 通知外部开始预请求任务
        }

        DownloadTaskRegistry.getInstance().markTask(finalAdInfo.getDownloadUrl());

        final boolean hasLongOption = DownloadSettingHelper.isLongOptionEnabled(id);

        // With contentLength > 0, preconnectAndReport runs synchronously and sets fetchFinished,
        // so the timer does nothing. With the long option, the head fetch runs and the timer
        // completes the action if the fetch has not finished within TIMEOUT. Otherwise the delay
        // is 0 and the action completes on the handler's next turn.
        long fetchTimeout = TIMEOUT;
        if (contentLength > 0) {
            preconnectAndReport(id, url, contentLength, finalAdInfo, preconnectTimeout, action);
        } else if (hasLongOption) {
            fetchHeadInfo(url, finalAdInfo, new DownloadActionHandler.IdCallback() {
                @Override
                public void onIdLoaded(long length) {
                    preconnectAndReport(id, url, length, finalAdInfo, preconnectTimeout, action);
                }
            });
        } else {
            fetchTimeout = 0;
        }

        // Completes the action unless a head callback or preconnectAndReport has already claimed
        // completion.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (fetchFinished.get()) {
                    return;
                }
                fetchFinished.set(true);
                action.onComplete();
            }
        }, fetchTimeout);
    }

    /**
     * With a null callback no fetch is started, so only the timeout runnable completes the action.
     */
    private void fetchHeadInfo(String url, final DownloadAdInfo adInfo, final DownloadActionHandler.IdCallback callback) {
        if (callback == null) {
            return;
        }
        DownloadPreconnecter.asyncFetchHttpHeadInfo(url, new IFetchHttpHeadInfoListener() {
            @Override
            public void onFetchFinished(Map<String, String> headInfo) {
                // Once the timer has fired, a late head result is dropped and the callback is
                // never called.
                if (fetchFinished.get()) {
                    return;
                }
                fetchFinished.set(true);
                // 0 means the length was missing or unreadable. The callback still gets it, and
                // preconnectAndReport then skips the preconnect and posts onComplete.
                long length = parseContentLength(headInfo);
                if (length > 0) { // length为0说明获取失败
                    JSONObject extra = new JSONObject();
                    try {
                        extra.putOpt(decodeString(0, 8, -23876), length);
                        extra.putOpt(decodeString(8, 23, -17694), getCurrentTime());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                callback.onIdLoaded(length);
            }
            // Same decoding scheme as the class's decodeString, but over its own table with
            // negative keys. The XOR of two negative values is non-negative, and the char cast
            // keeps its low 16 bits.
            private static String decodeString(int i, int i1, int i2) {
                char[] cs = new char[i1 - i];
                for (int i3 = 0; i3 < i1 - i; i3++) {
                    cs[i3] = (char) (encodedStrings[i + i3] ^ i2);
                }
                return new String(cs);
            }

            // Read only by the decodeString just above, as two adjacent slices.
            private static short[] encodedStrings = new short[]{
                    (short) -23843,
                    (short) -23860,
                    (short) -23849,
                    (short) -23837,
                    (short) -23857,
                    (short) -23851,
                    (short) -23866,
                    (short) -23847,
                    (short) -17789,
                    (short) -17772,
                    (short) -17789,
                    (short) -17781,
                    (short) -17778,
                    (short) -17789,
                    (short) -17792,
                    (short) -17778,
                    (short) -17785,
                    (short) -17731,
                    (short) -17775,
                    (short) -17774,
                    (short) -17789,
                    (short) -17791,
                    (short) -17785
            };
        });
    }


    /**
     * Returns the first header whose name matches the decoded name, ignoring case, parsed as a
     * long. It returns 0 for a null or empty map, no match, or a value Long.parseLong rejects. A
     * negative parsed value is returned as is, and callers treat it like a failure because they
     * test for > 0.
     */
    private long parseContentLength(Map<String, String> headInfo) {
        if (headInfo == null || headInfo.size() == 0) {
            return 0;
        }
        try {
            Set<Map.Entry<String, String>> entrySet = headInfo.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                String key = entry.getKey();
                if (decodeString(0, 14, 1660).equalsIgnoreCase(key)) {
                    String value = entry.getValue();
                    return Long.parseLong(value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * deltaTime is the preconnectTimeout passed to startPreconnect, which is subtracted from the
     * budget.
     */
    private void preconnectAndReport(int id, final String url, long length, final DownloadAdInfo adInfo, long deltaTime, final DownloadActionHandler.ActionCallback action) {
        boolean preconnected = false;
        // Set before any check, so the timeout runnable from startPreconnect becomes a no-op
        // whatever this method decides.
        fetchFinished.set(true);
        if (length > 0) { // length为0说明获取失败，不执行预请求
            JSONObject extra = new JSONObject();
            try {
                extra.putOpt(decodeString(40, 48, 8622), length);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Example: length 1000 and factor 0.5 give expectedTime (long) 1500.0 = 1500; with a
            // constant of 200 and deltaTime 300, initTime is 1400. Work continues only if
            // getCurrentTime() is still below 1400. The cast drops any fractional part.
            double factor = DownloadSettingHelper.getSettingDouble(id);
            long expectedTime = (long) (length * (factor + 1));
            long constTime = DownloadSettingHelper.getSettingLong(id); //预定常数

            long initTime = expectedTime + constTime - deltaTime;
            long SETTING_TIME = initTime;
            long enterTime = getCurrentTime();
            // If the budget is already used up, no timing report is sent and control falls through
            // to posting onComplete.
            if (enterTime < SETTING_TIME) {
                reportWaitTime(adInfo, extra, initTime, enterTime);
                finishPreconnectReport(adInfo);

                // Time is read again because finishPreconnectReport does work of its own. If that
                // work used up the budget, a wait report is sent instead of a preconnect.
                long currentTime = getCurrentTime();
                boolean left = currentTime < SETTING_TIME; // 剩余时间是否满足预请求要求
                if (left) {
                    // The flag is set and an empty task callback registered before the attempt, so
                    // both hold even when tryPreconnect fails.
                    adInfo.setFlag(true);
                    String adUrl = adInfo.getDownloadUrl();
                    DownloadTaskRegistry.getInstance().register(adUrl, new DownloadTaskCallback() {
                    });
                    preconnected = tryPreconnect(id, adInfo, url, initTime);
                    if (preconnected) {
                        // A successful preconnect marks the task pending, and onComplete is not
                        // posted here.
                        adInfo.setPendingTask(true); // 预请求成功
                    }
                } else {
                    reportPreconnectWait(adInfo, extra, enterTime, currentTime);
                }
            }
        }
        // Posted instead of called, so the action runs on the handler's thread after this method
        // returns.
        if (!preconnected) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    action.onComplete();
                }
            });
        }
    }

    /**
     * Returns false when the int switch is off. With a host, it delegates to host.preconnect with
     * true and the budget. With no host, it sends an event whose extra holds the code 3 and
     * returns false.
     */
    private boolean tryPreconnect(int id, DownloadAdInfo adInfo, String url, long initTime) {
        boolean intOptionOn = DownloadSettingHelper.isIntOptionOn(id);
        if (!intOptionOn) {
            return false;
        }
        boolean connected;
        if (AdDownloadHost.getPreconnectHost() != null) {
            connected = AdDownloadHost.getPreconnectHost().preconnect(id, url, true, initTime);
        } else {
            JSONObject extra = new JSONObject();
            try {
                extra.putOpt(decodeString(153, 171, 9083), 3);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AdEventSender.getInstance().sendEventWithLabel(decodeString(171, 193, 7048), extra, adInfo);
            connected = false;
        }
        return connected;
    }

    /**
     * Variant for an existing DownloadInfo. It passes false and keepAliveTimeout to the host and
     * registers an empty task callback only on success. With no host it returns false and sends
     * nothing.
     */
    public static boolean shouldPreconnect(DownloadInfo downloadInfo, long keepAliveTimeout) {
        int id = downloadInfo.getId();
        boolean intOptionOn = DownloadSettingHelper.isIntOptionOn(id);
        if (!intOptionOn) {
            return false;
        }
        boolean connected;
        if (AdDownloadHost.getPreconnectHost() != null) {
            connected = AdDownloadHost.getPreconnectHost().preconnect(id, downloadInfo.getUrl(), false, keepAliveTimeout);
            if (connected) {
                DownloadTaskRegistry.getInstance().register(downloadInfo.getUrl(), new DownloadTaskCallback() {
                });
            }
        } else {
            connected = false;
        }
        return connected;
    }

    /**
     * putOpt stores nothing for a null url, so a null argument yields an empty object.
     */
    public static JSONObject buildUrlJson(String url) {
        JSONObject extra = new JSONObject();
        try {
            extra.putOpt(decodeString(14, 40, 6231), url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extra;
    }

    /**
     * Wakes the host only when the int switch is on and the host reports itself available;
     * otherwise nothing happens.
     */
    public static void notifyAdStart(int id) {
        boolean intOptionOn = DownloadSettingHelper.isIntOptionOn(id);
        if (!intOptionOn) {
            return;
        }
        if (AdDownloadHost.getPreconnectHost() != null
                && AdDownloadHost.getPreconnectHost().isAvailable()) {
            AdDownloadHost.getPreconnectHost().wakeUp();
        }
    }

    /**
     * Measures the host reset and the DownloadTaskUtils prepare and release calls, plus the
     * context prepare when the setting is on for this download id. The elapsed getCurrentTime
     * difference is sent as an event.
     */
    private static void finishPreconnectReport(DownloadAdInfo adInfo) {
        long enterTime = getCurrentTime();
        if (AdDownloadHost.getPreconnectHost() != null) {
            AdDownloadHost.getPreconnectHost().reset();
        }
        DownloadTaskUtils.prepare();
        DownloadTaskUtils.release();
        boolean settingEnabled = DownloadSettingHelper.isSettingEnabled(adInfo.getDownloadId());
        if (settingEnabled) {
            DownloadTaskUtils.prepare(AdDownloadHost.getContext());
        }
        long currentTime = getCurrentTime();
        long cost = currentTime - enterTime;
        JSONObject extra = new JSONObject();
        try {
            extra.putOpt(decodeString(48, 64, 3075), cost);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AdEventSender.getInstance().sendEventWithLabel(decodeString(64, 82, 9532), extra, adInfo);
    }

    /**
     * The expectedTime parameter receives initTime from preconnectAndReport. Both entries are
     * added to the extra that already holds the length, and the whole object is sent.
     */
    private void reportWaitTime(DownloadAdInfo adInfo, JSONObject extra, long expectedTime, long enterTime) {
        try {
            extra.putOpt(decodeString(82, 97, 687), enterTime);
            extra.putOpt(decodeString(97, 119, 6534), expectedTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AdEventSender.getInstance().sendEventWithLabel(decodeString(119, 153, 9822), extra, adInfo);
    }

    /**
     * Sets a one-character message on the ad info and reports it before the event. The wait is the
     * time between the two getCurrentTime reads in preconnectAndReport.
     */
    private void reportPreconnectWait(DownloadAdInfo adInfo, JSONObject extra, long enterTime, long currentTime) {
        adInfo.setMessage(decodeString(193, 194, 2850));
        AdEventReporter.getInstance().report(adInfo);

        try {
            long waitTime = currentTime - enterTime;
            extra.putOpt(decodeString(194, 210, 377), waitTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AdEventSender.getInstance().sendEventWithLabel(decodeString(210, 247, 4481), extra, adInfo);
    }

    /**
     * Same scheme as above: entries i (inclusive) through i1 (exclusive) of encodedStrings, each
     * XORed with i2 and cast to char. Bad ranges throw as array access does.
     */
    private static String decodeString(int i, int i1, int i2) {
        char[] cs = new char[i1 - i];
        for (int i3 = 0; i3 < i1 - i; i3++) {
            cs[i3] = (char) (encodedStrings[i + i3] ^ i2);
        }
        return new String(cs);
    }

    /**
     * Read only through the class's decodeString. Call sites address it by adjacent start and end
     * indices, so changing any entry's position shifts every later string.
     */
    private static short[] encodedStrings = new short[]{
            (short) 1567,
            (short) 1555,
            (short) 1554,
            (short) 1544,
            (short) 1561,
            (short) 1554,
            (short) 1544,
            (short) 1617,
            (short) 1552,
            (short) 1561,
            (short) 1554,
            (short) 1563,
            (short) 1544,
            (short) 1556,
            (short) 6196,
            (short) 6203,
            (short) 6194,
            (short) 6198,
            (short) 6201,
            (short) 6152,
            (short) 6180,
            (short) 6183,
            (short) 6198,
            (short) 6196,
            (short) 6194,
            (short) 6152,
            (short) 6206,
            (short) 6201,
            (short) 6180,
            (short) 6179,
            (short) 6198,
            (short) 6203,
            (short) 6203,
            (short) 6152,
            (short) 6183,
            (short) 6198,
            (short) 6181,
            (short) 6198,
            (short) 6202,
            (short) 6180,
            (short) 8655,
            (short) 8670,
            (short) 8645,
            (short) 8689,
            (short) 8669,
            (short) 8647,
            (short) 8660,
            (short) 8651,
            (short) 3186,
            (short) 3190,
            (short) 3178,
            (short) 3191,
            (short) 3174,
            (short) 3164,
            (short) 3168,
            (short) 3183,
            (short) 3174,
            (short) 3170,
            (short) 3181,
            (short) 3164,
            (short) 3184,
            (short) 3178,
            (short) 3193,
            (short) 3174,
            (short) 9567,
            (short) 9552,
            (short) 9561,
            (short) 9565,
            (short) 9554,
            (short) 9571,
            (short) 9549,
            (short) 9545,
            (short) 9557,
            (short) 9544,
            (short) 9561,
            (short) 9571,
            (short) 9562,
            (short) 9557,
            (short) 9554,
            (short) 9557,
            (short) 9551,
            (short) 9556,
            (short) 718,
            (short) 729,
            (short) 718,
            (short) 710,
            (short) 707,
            (short) 718,
            (short) 717,
            (short) 707,
            (short) 714,
            (short) 752,
            (short) 732,
            (short) 735,
            (short) 718,
            (short) 716,
            (short) 714,
            (short) 6631,
            (short) 6646,
            (short) 6637,
            (short) 6617,
            (short) 6626,
            (short) 6633,
            (short) 6641,
            (short) 6632,
            (short) 6634,
            (short) 6633,
            (short) 6631,
            (short) 6626,
            (short) 6617,
            (short) 6632,
            (short) 6627,
            (short) 6627,
            (short) 6626,
            (short) 6617,
            (short) 6645,
            (short) 6639,
            (short) 6652,
            (short) 6627,
            (short) 9789,
            (short) 9778,
            (short) 9787,
            (short) 9791,
            (short) 9776,
            (short) 9729,
            (short) 9773,
            (short) 9774,
            (short) 9791,
            (short) 9789,
            (short) 9787,
            (short) 9729,
            (short) 9776,
            (short) 9777,
            (short) 9729,
            (short) 9787,
            (short) 9776,
            (short) 9777,
            (short) 9771,
            (short) 9785,
            (short) 9782,
            (short) 9729,
            (short) 9784,
            (short) 9777,
            (short) 9772,
            (short) 9729,
            (short) 9786,
            (short) 9777,
            (short) 9769,
            (short) 9776,
            (short) 9778,
            (short) 9777,
            (short) 9791,
            (short) 9786,
            (short) 8968,
            (short) 8979,
            (short) 8980,
            (short) 8972,
            (short) 8996,
            (short) 8991,
            (short) 8978,
            (short) 8986,
            (short) 8983,
            (short) 8980,
            (short) 8988,
            (short) 8996,
            (short) 8969,
            (short) 8990,
            (short) 8968,
            (short) 8974,
            (short) 8983,
            (short) 8975,
            (short) 7147,
            (short) 7140,
            (short) 7149,
            (short) 7145,
            (short) 7142,
            (short) 7163,
            (short) 7160,
            (short) 7145,
            (short) 7147,
            (short) 7149,
            (short) 7127,
            (short) 7167,
            (short) 7137,
            (short) 7142,
            (short) 7148,
            (short) 7143,
            (short) 7167,
            (short) 7127,
            (short) 7163,
            (short) 7136,
            (short) 7143,
            (short) 7167,
            (short) 2835,
            (short) 264,
            (short) 268,
            (short) 272,
            (short) 269,
            (short) 284,
            (short) 294,
            (short) 282,
            (short) 277,
            (short) 284,
            (short) 280,
            (short) 279,
            (short) 294,
            (short) 266,
            (short) 272,
            (short) 259,
            (short) 284,
            (short) 4578,
            (short) 4589,
            (short) 4580,
            (short) 4576,
            (short) 4591,
            (short) 4594,
            (short) 4593,
            (short) 4576,
            (short) 4578,
            (short) 4580,
            (short) 4574,
            (short) 4581,
            (short) 4590,
            (short) 4598,
            (short) 4591,
            (short) 4589,
            (short) 4590,
            (short) 4576,
            (short) 4581,
            (short) 4574,
            (short) 4576,
            (short) 4583,
            (short) 4597,
            (short) 4580,
            (short) 4595,
            (short) 4574,
            (short) 4592,
            (short) 4596,
            (short) 4584,
            (short) 4597,
            (short) 4580,
            (short) 4574,
            (short) 4578,
            (short) 4589,
            (short) 4580,
            (short) 4576,
            (short) 4591
    };
}
