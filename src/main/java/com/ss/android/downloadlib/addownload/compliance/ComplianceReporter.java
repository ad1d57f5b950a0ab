/*
 * Sends a compliance check for an ad download entry to a remote endpoint on a background thread
 * and turns each outcome into either a callback or a status event. submitCompliance builds the
 * JSON body and hands it to postRequest, which sends network errors to retryRequest and responses
 * to handleResponse. The singleton's retryCount is shared by every submission. It picks the URL
 * prefix in buildLogTag, caps the retries, and is reset either on a non-empty response or once the
 * retries run out. Every literal string comes from decode over the class's table.
 */
package com.ss.android.downloadlib.addownload.compliance;

import android.text.TextUtils;
import android.util.Log;

import com.ss.android.download.api.config.NetworkCallback;
import com.ss.android.downloadlib.DownloadTaskManager;
import com.ss.android.downloadlib.TaskExecutor;
import com.ss.android.downloadlib.addownload.AdDownloadHost;
import com.ss.android.downloadlib.addownload.model.AdDownloadEntry;
import com.ss.android.downloadlib.event.AdEventSender;
import com.ss.android.downloadlib.log.AdLogger;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class ComplianceReporter {
    /**
     * Counts retries since the last reset. Because it lives on the singleton, concurrent
     * submissions read and advance the same count.
     */
    private final AtomicInteger retryCount = new AtomicInteger(0);

    /**
     * Private, so the only instance is the one InstanceHolder creates on first use.
     */
    private ComplianceReporter() {
    }

    /**
     * 在后台线程发起合规检查请求
     */
    public void submitCompliance(final AdDownloadEntry downLoadEntry, final ComplianceCallback callback) {
        // Without a network client nothing is queued: status 401 is reported and the callback is
        // never called.
        if (AdDownloadHost.getNetworkClient() == null) {
            AdLogger.getInstance().log(decode(448, 481, 516));
            reportStatus(401, downLoadEntry);
            return;
        }

        // The payload is built and posted off the caller's thread. buildPayload gets sendApp true
        // and jumpsrc 4, so the package name, the app id and the jump source field are all sent.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String url = buildLogTag();
                byte[] data = buildPayload(downLoadEntry, true, 4);
                postRequest(downLoadEntry, url, data, callback);
            }
        });
    }

    /**
     * 上报状态码
     */
    public void reportStatus(int status, AdDownloadEntry entry) {
        // Sends one event whose extra data holds only the status under a decoded key. If putOpt
        // fails, the error is printed and the event still goes out without the status.
        JSONObject buryExtraObj = new JSONObject();
        try {
            buryExtraObj.putOpt(decode(317, 347, 7196), status);
        } catch (Exception e) {
            e.printStackTrace();
        }

        AdEventSender.getInstance().sendEventWithLabel(decode(347, 379, 2559), buryExtraObj, entry);
    }

    /**
     * 将状态码写入传入的附加数据后上报
     */
    public void reportStatusWithExtra(int status, AdDownloadEntry entry, JSONObject buryExtraObj) {
        // Adds the status to the caller's object itself, so the key remains in that object after
        // the call returns.
        try {
            buryExtraObj.putOpt(decode(379, 414, 7822), status);
        } catch (Exception e) {
            e.printStackTrace();
        }

        AdEventSender.getInstance().sendEventWithLabel(decode(414, 448, 1543), buryExtraObj, entry);
    }

    /**
     * Starting from a count of 0, a submission that keeps failing is posted seven times in all.
     * Six retries raise the count from 0 to 6, and the seventh error finds it at 6, shows an error
     * message, resets it to 0 and reports 402.
     */
    private void retryRequest(final AdDownloadEntry downLoadEntry, String logTag, byte[] data, ComplianceCallback callback) {
        if (retryCount.get() < 6) {
            retryCount.incrementAndGet();
            postRequest(downLoadEntry, buildLogTag(), data, callback);
        } else {
            logMessage(decode(62, 74, 1328));
            retryCount.set(0);
            reportStatus(402, downLoadEntry);
        }
    }

    /**
     * The UI call is posted to the main handler because this is reached from a network callback
     * that may run on another thread, and Android UI must be touched on the main thread.
     */
    private void logMessage(String msg) {
        DownloadTaskManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                AdDownloadHost.getDownloadUi().showMessage(Log.ERROR, AdDownloadHost.getContext(), null, msg, null, 0);
            }
        });
    }

    /**
     * Posts the body with a decoded content type. Errors loop into retryRequest with the same
     * body, and responses go to handleResponse, which ends the flow.
     */
    private void postRequest(final AdDownloadEntry downLoadEntry, final String logTag, final byte[] data, final ComplianceCallback callback) {
        // Each retry picks its log tag again from the retry count, so later retries use the
        // prefix switch in buildLogTag.
        AdDownloadHost.getNetworkClient().post(logTag, data, decode(286, 317, 7782), 0, new NetworkCallback() {
            @Override
            public void onResponse(String s) {
                handleResponse(downLoadEntry, s, callback);
            }

            @Override
            public void onError(Throwable throwable) {
                retryRequest(downLoadEntry, logTag, data, callback);
            }
        });
    }

    // 前3次请求与之后的重试使用不同的前缀
    private String buildLogTag() {
        // Trace: counts 0, 1 and 2 select the first prefix and counts 3 through 6 the second, so
        // three of the seven possible posts use the first prefix. The decoded suffix is the same
        // in both cases.
        return (retryCount.get() < 3 ? decode(203, 230, 523) : decode(230, 259, 7401))
                + decode(259, 286, 4623);
    }

    /**
     * 构建请求体
     *
     * @param sendApp 是否上报app相关信息
     */
    private byte[] buildPayload(AdDownloadEntry downLoadEntry, boolean sendApp, int jumpsrc) {
        // A failing put skips the remaining fields and is logged, and the partly filled object is
        // still returned as bytes.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(decode(74, 86, 7838), downLoadEntry.getAdId());
            jsonObject.put(decode(86, 98, 6675), downLoadEntry.getAdExtra());
            jsonObject.put(decode(98, 108, 4826), 50);

            if (sendApp) {
                jsonObject.put(decode(108, 127, 580), AdDownloadHost.getContext().getPackageName());
                jsonObject.put(decode(127, 141, 6293), AdDownloadHost.getAppInfo().appId);
                // jumpsrc is written only when it is positive; 0 or a negative value leaves the
                // field out.
                if (jumpsrc > 0) {
                    jsonObject.put(decode(141, 146, 3448), jumpsrc);
                }
            } else {
                // This branch sends the model id as a string and the deep link's web URL instead
                // of app details. An empty URL is logged but still put, and a missing deep link is
                // only logged.
                jsonObject.put(decode(146, 148, 9116), String.valueOf(downLoadEntry.getModelId()));
                if (downLoadEntry.getDownloadModel().getDeepLink() != null) {
                    if (TextUtils.isEmpty(downLoadEntry.getDownloadModel().getDeepLink().getWebUrl())) {
                        AdLogger.getInstance().log(decode(148, 163, 6986));
                    }

                    jsonObject.put(decode(163, 170, 1744), downLoadEntry.getDownloadModel().getDeepLink().getWebUrl());
                } else {
                    AdLogger.getInstance().log(decode(170, 186, 7896));
                }
            }

        } catch (Exception e) {
            AdLogger.getInstance().log(decode(186, 203, 687));
        }

        // getBytes() without a charset argument encodes with the platform default charset.
        return jsonObject.toString().getBytes();
    }

    /**
     * Outcomes: an empty response gives 404 and onFail, a nonzero code gives 403 and onFail, empty
     * data gives 405 and onFail, and anything else gives onSuccess with the data string. Any
     * exception, including one thrown by the callback, is only logged, and in that case no
     * callback runs.
     */
    private void handleResponse(AdDownloadEntry downLoadEntry, String response, ComplianceCallback callback) {
        try {
            if (TextUtils.isEmpty(response)) {
                AdLogger.getInstance().log(decode(0, 24, 7975));
                reportStatus(404, downLoadEntry);
                callback.onFail();
                return;
            }

            // The reset comes before parsing, so any non-empty response ends the retry sequence,
            // even one that then fails. An empty response leaves the count as it is.
            retryCount.set(0);
            ComplianceInfo complianceInfo = ComplianceInfo.parse(response);
            if (complianceInfo.getCode() != 0) {
                reportStatus(403, downLoadEntry);
                callback.onFail();
                return;
            }

            if (TextUtils.isEmpty(complianceInfo.getData())) {
                reportStatus(405, downLoadEntry);
                callback.onFail();
            } else {
                callback.onSuccess(complianceInfo.getData());
            }

        } catch (Exception e) {
            AdLogger.getInstance().log(e, decode(24, 62, 5479));
        }
    }

    public static ComplianceReporter getInstance() {
        return ComplianceReporter.InstanceHolder.instance;
    }

    /**
     * Holder class, so the instance is created on the first getInstance call, and class
     * initialization makes that happen only once.
     */
    private static class InstanceHolder {
        private static ComplianceReporter instance = new ComplianceReporter();
    }

    /**
     * Character table read by every decode call in this class; each call reads its own index
     * range.
     */
    private static short[] stringTable = {8021, 8002, 8020, 8023, 8008, 8009, 8020, 8002, 7943, 8004, 8008, 8009, 8019, 8002,
            8009, 8019, 7943, 8014, 8020, 7943, 8009, 8018, 8011, 8011, 5411, 5384, 5392, 5385, 5387, 5384, 5382, 5379,
            5418, 5390, 5394, 5390, 5418, 5382, 5397, 5388, 5378, 5395, 5423, 5378, 5387, 5399, 5378, 5397, 5447, 5399,
            5382, 5397, 5396, 5378, 5429, 5378, 5396, 5399, 5384, 5385, 5396, 5378, 23139, 22397, 31329, 31724, 19261,
            19011, -1476, -28985, 32573, 20798, 21693, -28955, 7930, 7921, 7913, 7920, 7922, 7921, 7935, 7930, 7873,
            7915, 7916, 7922, 6755, 6770, 6768, 6776, 6770, 6772, 6774, 6732, 6781, 6770, 6782, 6774, 4793, 4795, 4790,
            4790, 4741, 4777, 4793, 4799, 4788, 4799, 567, 545, 554, 544, 545, 566, 539, 564, 549, 551, 559, 549, 547,
            545, 539, 554, 549, 553, 545, 6374, 6384, 6395, 6385, 6384, 6375, 6346, 6371, 6384, 6375, 6374, 6396, 6394,
            6395, 3339, 3340, 3351, 3338, 3357, 9205, 9208, 6973, 6959, 6952, 6933, 6975, 6968, 6950, 7018, 6947, 6969,
            7018, 6948, 6975, 6950, 6950, 1703, 1717, 1714, 1679, 1701, 1698, 1724, 7868, 7869, 7869, 7848, 7860, 7857,
            7862, 7859, 7928, 7857, 7851, 7928, 7862, 7853, 7860, 7860, 735, 718, 733, 718, 706, 655, 717, 730, 710,
            707, 715, 655, 714, 733, 733, 704, 733, 611, 639, 639, 635, 632, 561, 548, 548, 618, 635, 635, 632, 549,
            617, 626, 639, 622, 632, 621, 610, 622, 615, 623, 549, 616, 612, 614, 7297, 7325, 7325, 7321, 7322, 7379,
            7366, 7366, 7304, 7321, 7321, 7322, 7367, 7307, 7312, 7325, 7308, 7322, 7311, 7296, 7308, 7301, 7309, 7364,
            7307, 7367, 7306, 7302, 7300, 4640, 4716, 4730, 4732, 4731, 4704, 4706, 4714, 4733, 4640, 4718, 4735, 4710,
            4640, 4718, 4735, 4735, 4640, 4715, 4714, 4714, 4735, 4688, 4707, 4710, 4705, 4708, 7687, 7702, 7702, 7690,
            7695, 7685, 7687, 7698, 7695, 7689, 7688, 7753, 7692, 7701, 7689, 7688, 7773, 7750, 7685, 7694, 7687, 7700,
            7701, 7683, 7698, 7771, 7699, 7698, 7680, 7755, 7774, 7288, 7283, 7275, 7282, 7280, 7283, 7293, 7288, 7235,
            7281, 7285, 7273, 7285, 7235, 7281, 7293, 7278, 7287, 7289, 7272, 7235, 7290, 7293, 7285, 7280, 7235, 7295,
            7283, 7288, 7289, 2456, 2458, 2443, 2464, 2450, 2454, 2442, 2454, 2464, 2450, 2462, 2445, 2452, 2458, 2443,
            2464, 2460, 2448, 2450, 2447, 2451, 2454, 2462, 2449, 2460, 2458, 2464, 2458, 2445, 2445, 2448, 2445, 7914,
            7905, 7929, 7904, 7906, 7905, 7919, 7914, 7889, 7907, 7911, 7931, 7911, 7889, 7907, 7919, 7932, 7909, 7915,
            7930, 7889, 7933, 7931, 7917, 7917, 7915, 7933, 7933, 7889, 7932, 7915, 7933, 7931, 7906, 7930, 1632, 1634,
            1651, 1624, 1642, 1646, 1650, 1646, 1624, 1642, 1638, 1653, 1644, 1634, 1651, 1624, 1636, 1640, 1642, 1655,
            1643, 1646, 1638, 1641, 1636, 1634, 1624, 1652, 1650, 1636, 1636, 1634, 1652, 1652, 611, 609, 624, 576, 619,
            627, 618, 616, 619, 613, 608, 586, 609, 624, 627, 619, 630, 623, 578, 613, 615, 624, 619, 630, 637, 548,
            569, 569, 548, 586, 593, 584, 584};

    /**
     * Returns end minus start characters. Each character is the table entry at start plus the
     * index, XORed with key and cast to char, so decode(62, 74, k) yields a 12-character string.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (stringTable[start + index] ^ key);
        }
        return new String(chars);
    }
}
