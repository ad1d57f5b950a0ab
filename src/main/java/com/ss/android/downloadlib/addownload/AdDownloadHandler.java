/*
 * Queues download events and later decides whether to launch the installer for them.
 * onDownloadEvent wraps the event in a DownloadMessage and posts it, delayed, to a handler on the
 * main looper. For some settings and ROM types it reports an error right away, or posts a message
 * flagged to report one when it arrives. handleMessage routes each arriving message to
 * processDownloadEvent, which checks the ad listener, installed state and log extra, sends a
 * report event, and starts installation only when every check passes. lastEventTime is the one
 * piece of state shared between calls, and it spaces consecutive events apart.
 */
package com.ss.android.downloadlib.addownload;

import android.os.Looper;
import android.os.Message;

import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.addownload.install.InstalledAppChecker;
import com.ss.android.downloadlib.addownload.model.AdDownloadRegistry;
import com.ss.android.downloadlib.addownload.model.DownloadMessage;
import com.ss.android.downloadlib.event.AdEventSender;
import com.ss.android.downloadlib.jump.DownloadSettingHelper;
import com.ss.android.downloadlib.jump.JsonUtils;
import com.ss.android.downloadlib.jump.MainThreadHandler;
import com.ss.android.socialbase.appdownloader.AppInstallHelper;
import com.ss.android.socialbase.appdownloader.environment.RomUtils;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.setting.DownloadSetting;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;
import com.ss.android.socialbase.downloader.utils.SystemUtils;

import org.json.JSONObject;

/**
 * 下载事件的延迟处理
 */
public class AdDownloadHandler implements MainThreadHandler.HandlerCallback {

    /**
     * Bound to the main looper with this object as callback, so every delayed message is handled
     * on the main thread through handleMessage.
     */
    private MainThreadHandler mainHandler;
    /**
     * Time at which the most recently scheduled event counts as fired. It can lie in the future
     * when an event was pushed back. Only onDownloadEvent reads and writes it, with no locking.
     */
    private long lastEventTime;
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a half-built
     * object.
     */
    private static volatile AdDownloadHandler instance;

    /**
     * Private, so getInstance is the only way to build one. The handler is created here once and
     * kept for the object's whole life.
     */
    private AdDownloadHandler() {
        mainHandler = new MainThreadHandler(Looper.getMainLooper(), this);
    }

    /**
     * The first null test avoids taking the lock once the instance exists. The second test, inside
     * the lock, stops two threads that both passed the first test from each creating an instance.
     */
    public static AdDownloadHandler getInstance() {
        if (instance == null) {
            synchronized (AdDownloadHandler.class) {
                if (instance == null) {
                    instance = new AdDownloadHandler();
                }
            }
        }
        return instance;
    }

    /**
     * info must be non-null, because its id is read at once and used both for the message and for
     * the per-download settings. A message is posted from the reserve branch or from the
     * global-option path, never from both, and it may not be posted at all.
     */
    public void onDownloadEvent(DownloadInfo info,
                                long downloadId, long now, String downloadTag, String event,
                                String packageName, String logExtra) {
        DownloadMessage downloadMessage = new DownloadMessage(info.getId(),
                downloadId, now, downloadTag, event, packageName, logExtra);

        // Settings are looked up per download id, so the branch below can differ between
        // downloads.
        DownloadSetting downloadSetting = DownloadSetting.obtain(info.getId());
        // With the default value of 1 this branch is skipped. It runs only when the setting is
        // explicitly 0, the ROM is of type F or A, and the named service exists on the device.
        if (downloadSetting.optInt(decodeString(257, 281, 9461), 1) == 0
                && (RomUtils.isRomTypeF() || RomUtils.isRomTypeA())
                && SystemUtils.checkServiceExists(AdDownloadHost.getContext(), decodeString(281, 302, 2317), decodeString(302, 347, 3615))) {
            // The flag comes from the download's temp cache. A missing or unreadable entry counts
            // as false.
            boolean needReserve = DownloadUtils.getBoolean(info.getTempCacheData().get(decodeString(347, 375, 3115)), false);
            if (needReserve) {
                // arg1 = 2 tells processDownloadEvent to report the error event before its install
                // checks. With the default setting the message waits 60 * 1000 = 60000 ms. The
                // return skips the global-option scheduling below, so this event is posted only
                // once.
                Message message = mainHandler.obtainMessage(200, downloadMessage);
                message.arg1 = 2;
                final int reserveWifiTimeOut = downloadSetting.optInt(decodeString(375, 404, 9001), 60 * 1000);
                mainHandler.sendMessageDelayed(message, (long) reserveWifiTimeOut);
                return;
            } else {
                // 回调并上报错误事件
                DownloadAdInfo adInfo = AdDownloadRegistry.getInstance().getAdInfo(downloadMessage.adId);
                // This branch reports the error immediately and then falls through to the normal
                // delayed scheduling, so the event can still lead to an install.
                JSONObject jsonObject = new JSONObject();
                // Stays -1 if either put throws; otherwise it becomes 5 once both entries are
                // written.
                int eventType = -1;
                try {
                    jsonObject.put(decodeString(404, 421, 6562), decodeString(421, 440, 6433));
                    jsonObject.put(decodeString(440, 460, 688), decodeString(460, 511, 3689));
                    eventType = 5;
                } catch (Exception ignored) {
                }
                // The exception carries the event type and the JSON text. The listener below gets
                // no DownloadInfo, only this exception and the same type.
                BaseException baseException = new BaseException(
                        eventType,
                        jsonObject.toString()
                );
                AdDownloadHost.getDownloadEventListener().onDownloadEvent(null, baseException, eventType);
                AdEventSender.getInstance().sendLabelEventWithJson(decodeString(511, 521, 533), decodeString(521, 530, 6985),
                        jsonObject, adInfo);
            }
        }

        // When the global option is off, no message is posted and processDownloadEvent never runs
        // for this event.
        if (!DownloadSettingHelper.isGlobalOptEnabled()) {
            return;
        }
        // Example with a default delay of 1000 and a max wait of 3000: if the last event was 400
        // ago, timeDelta is 400, delay is 600, the post waits 3600, and lastEventTime moves 600
        // into the future. A further event right after sees timeDelta of -600, so its delay is
        // 1600, which keeps each event at least the default delay after the one before.
        long delay = 0;
        long delayReal = DownloadSettingHelper.getMaxWaitTime();
        long currentTime = System.currentTimeMillis();
        long timeDelta = currentTime - lastEventTime;//距离上次事件触发的间隔
        if (timeDelta < DownloadSettingHelper.getDefaultDelay()) {
            delay = DownloadSettingHelper.getDefaultDelay() - timeDelta;
            delayReal += delay;
            // The current time is read again here instead of reusing currentTime, so lastEventTime
            // includes the few milliseconds spent in between.
            lastEventTime = delay + System.currentTimeMillis();
        } else {
            // At least the default delay has passed, so only the max wait applies and the spacing
            // restarts from now.
            lastEventTime = System.currentTimeMillis();
        }
        // obtainMessage leaves arg1 at 0, so this message never triggers the error report in
        // processDownloadEvent.
        mainHandler.sendMessageDelayed(mainHandler.obtainMessage(200, downloadMessage), delayReal);
    }

    /**
     * 处理延迟到达的下载事件，满足条件时触发安装
     */
    private void processDownloadEvent(DownloadMessage downloadMessage, int flag) {
        // With no ad listener registered, the message is dropped.
        if (AdDownloadHost.getAdEventListener() == null) {
            return;
        }
        // Processing continues only when the listener reports that it is NOT enabled. An enabled
        // listener stops the event here.
        boolean shouldProcess = !AdDownloadHost.getAdEventListener().isEnabled();
        if (!shouldProcess) {
            return;
        }

        // Checked after the listener tests because message.obj may hold null. Each early return
        // means no report event and no install.
        if (downloadMessage == null) {
            return;
        }

        // Only the reserve branch of onDownloadEvent sets this flag. eventType becomes 4 if the
        // package is installed, 5 if not, and stays -1 if a JSON put throws. The steps below run
        // whatever the result, so an installed app still ends at the installed-app return.
        if (2 == flag) {
            // 回调并上报错误事件
            DownloadAdInfo adInfo = AdDownloadRegistry.getInstance().getAdInfo(downloadMessage.adId);
            JSONObject jsonObject = new JSONObject();
            int eventType = -1;
            try {
                jsonObject.put(decodeString(0, 17, 1884), decodeString(17, 36, 434));
                boolean isInstalled = JsonUtils.isAppInstalled(AdDownloadHost.getContext(), downloadMessage.packageName);
                if (isInstalled) {
                    jsonObject.put(decodeString(36, 56, 9043), decodeString(56, 83, 2055));
                    eventType = 4;
                } else {
                    jsonObject.put(decodeString(36, 56, 9043), decodeString(83, 130, 1674));
                    eventType = 5;
                }
            } catch (Exception ignored) {
            }
            BaseException baseException = new BaseException(
                    eventType,
                    jsonObject.toString()
            );
            AdDownloadHost.getDownloadEventListener().onDownloadEvent(null, baseException, eventType);
            AdEventSender.getInstance().sendLabelEventWithJson(decodeString(130, 140, 2921), decodeString(140, 149, 5668),
                    jsonObject, adInfo);
        }


        // 判断应用是否已安装
        if (JsonUtils.isAppInstalled(AdDownloadHost.getContext(), downloadMessage.packageName)) {
            // The package is already installed, so a report is sent and no install is started.
            AdEventSender.getInstance().sendEventByLongId(decodeString(149, 171, 1312), downloadMessage.adId);
            return;
        }

        // A log extra that fails JsonUtils.isValid stops processing with its own report event.
        if (!JsonUtils.isValid(downloadMessage.logExtra)) {
            AdEventSender.getInstance().sendEventByLongId(decodeString(171, 193, 7024), downloadMessage.adId);
            return;
        }

        // A second installed check through InstalledAppChecker, separate from the JsonUtils check
        // above. A match reports and returns.
        if (InstalledAppChecker.getInstance().isInstalled(downloadMessage.packageName)) {
            AdEventSender.getInstance().sendEventByLongId(decodeString(193, 231, 3326), downloadMessage.adId);
            return;
        }
        // Reached only when every check passed. The long download id is narrowed to int, so only
        // its low 32 bits reach the installer.
        AdEventSender.getInstance().sendEventByLongId(decodeString(231, 257, 7933), downloadMessage.adId);
        AppInstallHelper.installWithHandler(AdDownloadHost.getContext(), (int) downloadMessage.downloadId, false);
    }

    /**
     * Only what == 200 is acted on; other messages are ignored. obj must be a DownloadMessage or
     * null, and arg1 is passed through as the flag.
     */
    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 200:
                processDownloadEvent((DownloadMessage) message.obj, message.arg1);
                break;
        }
    }
    /**
     * Builds the string from encodedStrings entries i (inclusive) through i1 (exclusive), XORing
     * each with key i2 and narrowing the result to char. decodeString(530, 531, k), for example,
     * yields a one-character string. A range with i1 < i throws NegativeArraySizeException, and
     * one past the table's end throws ArrayIndexOutOfBoundsException.
     */
    private static String decodeString(int i, int i1, int i2) {
        char[] cs = new char[i1 - i];
        for (int i3 = 0; i3 < i1 - i; i3++) {
            cs[i3] = (char) (encodedStrings[i + i3] ^ i2);
        }
        return new String(cs);
    }

    /**
     * Read only through decodeString. Each call site picks a contiguous slice by start and end
     * index, and the slices sit back to back, so inserting or removing an entry shifts every later
     * string.
     */
    private static short[] encodedStrings = new short[]{
            (short) 1832,
            (short) 1832,
            (short) 1848,
            (short) 1843,
            (short) 1835,
            (short) 1842,
            (short) 1840,
            (short) 1843,
            (short) 1853,
            (short) 1848,
            (short) 1849,
            (short) 1838,
            (short) 1795,
            (short) 1832,
            (short) 1829,
            (short) 1836,
            (short) 1849,
            (short) 479,
            (short) 475,
            (short) 455,
            (short) 475,
            (short) 493,
            (short) 449,
            (short) 475,
            (short) 478,
            (short) 471,
            (short) 476,
            (short) 454,
            (short) 493,
            (short) 475,
            (short) 476,
            (short) 449,
            (short) 454,
            (short) 467,
            (short) 478,
            (short) 478,
            (short) 8999,
            (short) 8999,
            (short) 9015,
            (short) 9020,
            (short) 8996,
            (short) 9021,
            (short) 9023,
            (short) 9020,
            (short) 9010,
            (short) 9015,
            (short) 9014,
            (short) 8993,
            (short) 8972,
            (short) 9022,
            (short) 9014,
            (short) 8992,
            (short) 8992,
            (short) 9010,
            (short) 9012,
            (short) 9014,
            (short) 2154,
            (short) 2158,
            (short) 2162,
            (short) 2158,
            (short) 2136,
            (short) 2164,
            (short) 2158,
            (short) 2155,
            (short) 2146,
            (short) 2153,
            (short) 2163,
            (short) 2136,
            (short) 2158,
            (short) 2153,
            (short) 2164,
            (short) 2163,
            (short) 2150,
            (short) 2155,
            (short) 2155,
            (short) 2136,
            (short) 2164,
            (short) 2162,
            (short) 2148,
            (short) 2148,
            (short) 2146,
            (short) 2146,
            (short) 2147,
            (short) 1767,
            (short) 1763,
            (short) 1791,
            (short) 1763,
            (short) 1749,
            (short) 1785,
            (short) 1763,
            (short) 1766,
            (short) 1775,
            (short) 1764,
            (short) 1790,
            (short) 1749,
            (short) 1763,
            (short) 1764,
            (short) 1785,
            (short) 1790,
            (short) 1771,
            (short) 1766,
            (short) 1766,
            (short) 1749,
            (short) 1772,
            (short) 1771,
            (short) 1763,
            (short) 1766,
            (short) 1775,
            (short) 1774,
            (short) 1712,
            (short) 1706,
            (short) 1762,
            (short) 1771,
            (short) 1785,
            (short) 1706,
            (short) 1785,
            (short) 1790,
            (short) 1771,
            (short) 1784,
            (short) 1790,
            (short) 1775,
            (short) 1774,
            (short) 1706,
            (short) 1785,
            (short) 1775,
            (short) 1784,
            (short) 1788,
            (short) 1763,
            (short) 1769,
            (short) 1775,
            (short) 2828,
            (short) 2820,
            (short) 2827,
            (short) 2828,
            (short) 2829,
            (short) 2828,
            (short) 2829,
            (short) 2870,
            (short) 2824,
            (short) 2829,
            (short) 5701,
            (short) 5708,
            (short) 5755,
            (short) 5718,
            (short) 5697,
            (short) 5719,
            (short) 5713,
            (short) 5704,
            (short) 5712,
            (short) 1348,
            (short) 1349,
            (short) 1356,
            (short) 1345,
            (short) 1369,
            (short) 1353,
            (short) 1358,
            (short) 1363,
            (short) 1364,
            (short) 1345,
            (short) 1356,
            (short) 1356,
            (short) 1407,
            (short) 1353,
            (short) 1358,
            (short) 1363,
            (short) 1364,
            (short) 1345,
            (short) 1356,
            (short) 1356,
            (short) 1349,
            (short) 1348,
            (short) 6932,
            (short) 6933,
            (short) 6940,
            (short) 6929,
            (short) 6921,
            (short) 6937,
            (short) 6942,
            (short) 6915,
            (short) 6916,
            (short) 6929,
            (short) 6940,
            (short) 6940,
            (short) 6959,
            (short) 6934,
            (short) 6937,
            (short) 6940,
            (short) 6933,
            (short) 6959,
            (short) 6940,
            (short) 6943,
            (short) 6915,
            (short) 6916,
            (short) 3226,
            (short) 3227,
            (short) 3218,
            (short) 3231,
            (short) 3207,
            (short) 3223,
            (short) 3216,
            (short) 3213,
            (short) 3210,
            (short) 3231,
            (short) 3218,
            (short) 3218,
            (short) 3233,
            (short) 3229,
            (short) 3217,
            (short) 3216,
            (short) 3224,
            (short) 3218,
            (short) 3223,
            (short) 3229,
            (short) 3210,
            (short) 3233,
            (short) 3209,
            (short) 3223,
            (short) 3210,
            (short) 3222,
            (short) 3233,
            (short) 3228,
            (short) 3231,
            (short) 3229,
            (short) 3221,
            (short) 3233,
            (short) 3226,
            (short) 3223,
            (short) 3231,
            (short) 3218,
            (short) 3217,
            (short) 3225,
            (short) 7833,
            (short) 7832,
            (short) 7825,
            (short) 7836,
            (short) 7812,
            (short) 7828,
            (short) 7827,
            (short) 7822,
            (short) 7817,
            (short) 7836,
            (short) 7825,
            (short) 7825,
            (short) 7842,
            (short) 7828,
            (short) 7827,
            (short) 7822,
            (short) 7817,
            (short) 7836,
            (short) 7825,
            (short) 7825,
            (short) 7842,
            (short) 7822,
            (short) 7817,
            (short) 7836,
            (short) 7823,
            (short) 7817,
            (short) 9367,
            (short) 9364,
            (short) 9366,
            (short) 9374,
            (short) 9386,
            (short) 9368,
            (short) 9372,
            (short) 9344,
            (short) 9372,
            (short) 9386,
            (short) 9350,
            (short) 9372,
            (short) 9369,
            (short) 9360,
            (short) 9371,
            (short) 9345,
            (short) 9386,
            (short) 9372,
            (short) 9371,
            (short) 9350,
            (short) 9345,
            (short) 9364,
            (short) 9369,
            (short) 9369,
            (short) 2414,
            (short) 2402,
            (short) 2400,
            (short) 2339,
            (short) 2400,
            (short) 2404,
            (short) 2424,
            (short) 2404,
            (short) 2339,
            (short) 2430,
            (short) 2408,
            (short) 2414,
            (short) 2424,
            (short) 2431,
            (short) 2404,
            (short) 2425,
            (short) 2420,
            (short) 2414,
            (short) 2402,
            (short) 2431,
            (short) 2408,
            (short) 3708,
            (short) 3696,
            (short) 3698,
            (short) 3633,
            (short) 3698,
            (short) 3702,
            (short) 3690,
            (short) 3702,
            (short) 3633,
            (short) 3706,
            (short) 3697,
            (short) 3691,
            (short) 3706,
            (short) 3693,
            (short) 3695,
            (short) 3693,
            (short) 3702,
            (short) 3692,
            (short) 3706,
            (short) 3633,
            (short) 3692,
            (short) 3706,
            (short) 3693,
            (short) 3689,
            (short) 3702,
            (short) 3708,
            (short) 3706,
            (short) 3633,
            (short) 3674,
            (short) 3697,
            (short) 3691,
            (short) 3670,
            (short) 3697,
            (short) 3692,
            (short) 3691,
            (short) 3710,
            (short) 3699,
            (short) 3699,
            (short) 3660,
            (short) 3706,
            (short) 3693,
            (short) 3689,
            (short) 3702,
            (short) 3708,
            (short) 3706,
            (short) 3150,
            (short) 3155,
            (short) 3167,
            (short) 3161,
            (short) 3146,
            (short) 3188,
            (short) 3160,
            (short) 3138,
            (short) 3143,
            (short) 3150,
            (short) 3141,
            (short) 3167,
            (short) 3188,
            (short) 3138,
            (short) 3141,
            (short) 3160,
            (short) 3167,
            (short) 3146,
            (short) 3143,
            (short) 3143,
            (short) 3188,
            (short) 3160,
            (short) 3166,
            (short) 3144,
            (short) 3144,
            (short) 3150,
            (short) 3150,
            (short) 3151,
            (short) 9034,
            (short) 9025,
            (short) 9036,
            (short) 9034,
            (short) 9026,
            (short) 9078,
            (short) 9050,
            (short) 9024,
            (short) 9029,
            (short) 9036,
            (short) 9031,
            (short) 9053,
            (short) 9078,
            (short) 9024,
            (short) 9031,
            (short) 9050,
            (short) 9053,
            (short) 9032,
            (short) 9029,
            (short) 9029,
            (short) 9078,
            (short) 9024,
            (short) 9031,
            (short) 9053,
            (short) 9036,
            (short) 9051,
            (short) 9055,
            (short) 9032,
            (short) 9029,
            (short) 6614,
            (short) 6614,
            (short) 6598,
            (short) 6605,
            (short) 6613,
            (short) 6604,
            (short) 6606,
            (short) 6605,
            (short) 6595,
            (short) 6598,
            (short) 6599,
            (short) 6608,
            (short) 6653,
            (short) 6614,
            (short) 6619,
            (short) 6610,
            (short) 6599,
            (short) 6476,
            (short) 6472,
            (short) 6484,
            (short) 6472,
            (short) 6526,
            (short) 6482,
            (short) 6472,
            (short) 6477,
            (short) 6468,
            (short) 6479,
            (short) 6485,
            (short) 6526,
            (short) 6472,
            (short) 6479,
            (short) 6482,
            (short) 6485,
            (short) 6464,
            (short) 6477,
            (short) 6477,
            (short) 708,
            (short) 708,
            (short) 724,
            (short) 735,
            (short) 711,
            (short) 734,
            (short) 732,
            (short) 735,
            (short) 721,
            (short) 724,
            (short) 725,
            (short) 706,
            (short) 751,
            (short) 733,
            (short) 725,
            (short) 707,
            (short) 707,
            (short) 721,
            (short) 727,
            (short) 725,
            (short) 3588,
            (short) 3584,
            (short) 3612,
            (short) 3584,
            (short) 3638,
            (short) 3610,
            (short) 3584,
            (short) 3589,
            (short) 3596,
            (short) 3591,
            (short) 3613,
            (short) 3638,
            (short) 3584,
            (short) 3591,
            (short) 3610,
            (short) 3613,
            (short) 3592,
            (short) 3589,
            (short) 3589,
            (short) 3638,
            (short) 3599,
            (short) 3592,
            (short) 3584,
            (short) 3589,
            (short) 3596,
            (short) 3597,
            (short) 3667,
            (short) 3657,
            (short) 3585,
            (short) 3592,
            (short) 3610,
            (short) 3657,
            (short) 3591,
            (short) 3590,
            (short) 3613,
            (short) 3657,
            (short) 3610,
            (short) 3613,
            (short) 3592,
            (short) 3611,
            (short) 3613,
            (short) 3596,
            (short) 3597,
            (short) 3657,
            (short) 3610,
            (short) 3596,
            (short) 3611,
            (short) 3615,
            (short) 3584,
            (short) 3594,
            (short) 3596,
            (short) 624,
            (short) 632,
            (short) 631,
            (short) 624,
            (short) 625,
            (short) 624,
            (short) 625,
            (short) 586,
            (short) 628,
            (short) 625,
            (short) 6952,
            (short) 6945,
            (short) 6934,
            (short) 6971,
            (short) 6956,
            (short) 6970,
            (short) 6972,
            (short) 6949,
            (short) 6973,
            (short) 6734
    };

    /**
     * Static fields are initialized in text order. Declared after encodedStrings, this runs once
     * the table exists; placed above it, decodeString would read a null array and class
     * initialization would fail.
     */
    private static final String EVENT_TYPE = decodeString(530, 531, 6699);
}
