/*
 * Decides, for ad downloads, whether a compliance dialog is shown before the download goes ahead.
 * processDownloadRequest takes an id from the model's log extra and shows a cached dialog if
 * AppInfoCache already holds one. Otherwise it chains RemoteCheckTask, whose callback passes the
 * response to parseResponse. parseResponse caches a ComplianceAppInfo and starts its icon load,
 * and the chain then either opens the dialog or calls resumeDownload. isDeepLinkRestricted
 * separately tests a deep link against a regex from settings, and setActivity and pollActivity
 * pass one Activity across through a soft reference.
 */
package com.ss.android.downloadlib.addownload.compliance;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;

import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.downloadlib.DownloadTaskManager;
import com.ss.android.downloadlib.activity.TTDelegateActivity;
import com.ss.android.downloadlib.addownload.AdDownloadHost;
import com.ss.android.downloadlib.addownload.DownloadActionHandler;
import com.ss.android.downloadlib.addownload.model.AdDownloadRegistry;
import com.ss.android.downloadlib.addownload.model.AdDownloadEntry;
import com.ss.android.downloadlib.addownload.model.ComplianceAppInfo;
import com.ss.android.downloadlib.jump.JsonUtils;
import com.ss.android.downloadlib.jump.TaskChain;
import com.ss.android.downloadlib.log.AdLogger;

import java.lang.ref.SoftReference;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadComplianceManager {
    /**
     * Soft, so the stored Activity can be reclaimed under memory pressure. It is set by
     * setActivity and cleared by pollActivity.
     */
    private SoftReference<Activity> activityRef;

    private DownloadComplianceManager() {
    }

    public static DownloadComplianceManager getInstance() {
        return InstanceHolder.instance;
    }

    public void launchDelegate(long dialogId) {
        TTDelegateActivity.startComplianceDialog(dialogId);
    }

    /**
     * Returns true only when four conditions all hold: the model is an ad, the settings switch is
     * nonzero, the deep link web URL is non-empty, and that URL fails the regex. matches()
     * requires the whole string to match, so a URL that only partly matches still counts as
     * restricted.
     */
    public boolean isDeepLinkRestricted(DownloadModel model) {
        if (!model.isAd()) return false;

        int switchDisabled = AdDownloadHost.getSettings().optInt(decode(147, 168, 7009));
        if (switchDisabled == 0) return false;

        final String deeplink = model.getDeepLink() == null ? null : model.getDeepLink().getWebUrl();
        if (TextUtils.isEmpty(deeplink)) return false;

        // A value in settings overrides the decoded default pattern. The pattern is compiled again
        // on every call, so an invalid regex from settings throws here.
        String regex = AdDownloadHost.getSettings().optString(decode(168, 190, 4235), decode(190, 278, 2019));
        Pattern pattern = Pattern.compile(regex);

        return !pattern.matcher(deeplink).matches();
    }

    /**
     * @return true：已展示缓存的弹窗或已发起远程检查
     */
    public boolean processDownloadRequest(final AdDownloadEntry downloadEntry) {
        // extraId stays 0 when the log extra is empty, unparsable or lacks the key. Status 3 marks
        // a log extra that is present but gives no positive id; status 9 marks a missing log
        // extra.
        long extraId = 0;
        if (!TextUtils.isEmpty(downloadEntry.model.getLogExtra())) {
            try {
                JSONObject logExtra = new JSONObject(downloadEntry.model.getLogExtra());
                extraId = JsonUtils.getLong(logExtra, decode(278, 288, 3602));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (extraId <= 0) {
                EventReporter.sendStatus(3, downloadEntry);
            }
        } else {
            EventReporter.sendStatus(9, downloadEntry);
            AdLogger.getInstance().log(decode(288, 319, 6366));
        }

        final long downloadId = downloadEntry.id;
        // Copied into a final local because extraId is reassigned above, and the anonymous
        // callback below can only capture effectively final variables.
        final long capturedExtraId = extraId;
        // A cached dialog for this id pair is shown at once without a network call. Its thumbnail
        // load is started again before the dialog opens.
        ComplianceAppInfo complianceDialog = AppInfoCache.getInstance().find(extraId, downloadId);
        if (complianceDialog != null) {
            ThumbnailCache.getInstance().loadThumbnail(complianceDialog.getDialogId(), downloadId, complianceDialog.iconUrl);
            launchDelegate(complianceDialog.getDialogId());
            EventReporter.sendEvent(decode(319, 341, 3552), downloadEntry);
            return true;
        }

        // The query holds the id part only when extraId is positive and the package part only when
        // a package name is set. A one-character separator is added only when both are present, so
        // with extraId 0 and a package name set, only the package part is appended.
        StringBuilder sb = new StringBuilder();
        if (extraId > 0) {
            sb.append(decode(341, 352, 7068)).append(extraId);
        }
        if (!TextUtils.isEmpty(downloadEntry.model.getPackageName())) {
            if (sb.length() > 0) {
                sb.append(decode(352, 353, 2804));
            }
            sb.append(decode(353, 366, 9237)).append(downloadEntry.model.getPackageName());
        }

        // With neither part there is nothing to request, so status 6 is sent, and false tells the
        // caller that no dialog flow was started.
        if (sb.length() <= 0) {
            EventReporter.sendStatus(6, downloadEntry);
            return false;
        }

        String url = decode(366, 421, 4175) + sb.toString();
        // RemoteCheckTask turns the URL into a Boolean, and the next step either opens the dialog
        // keyed by the captured ids or resumes the download. The method returns true as soon as
        // the chain is started, whatever the check's outcome.
        TaskChain.create(new RemoteCheckTask(this, extraId, downloadId), url)
                .then(new TaskChain.TaskCallback<Boolean, Object>() {
                    // This anonymous class has its own table and decode, which hide the outer
                    // ones, so the decode call inside apply reads this table.
                    private static short[] stringTable = {967, 987, 1012, 970, 987, 987, 1012, 975, 962, 970, 967, 964,
                            972, 1012, 991, 985, 978, 1012, 984, 963, 964, 988};

                    @Override
                    public Object apply(Boolean result) {
                        if (result) {
                            // The dialog id is rebuilt from the same extraId and downloadId that
                            // parseResponse stores in the cached ComplianceAppInfo.
                            DownloadComplianceManager.this.launchDelegate(ComplianceAppInfo.buildDialogId(capturedExtraId, downloadId));
                            EventReporter.sendEventById(decode(0, 22, 939), downloadId);
                        } else {
                            DownloadComplianceManager.this.resumeDownload(downloadId);
                        }
                        return null;
                    }

                    private static String decode(int start, int end, int key) {
                        char[] chars = new char[end - start];
                        for (int index = 0; index < end - start; index++) {
                            chars[index] = (char) (stringTable[start + index] ^ key);
                        }
                        return new String(chars);
                    }
                }).execute();

        return true;
    }

    /**
     * Returns true only when the data object is present and non-empty and parsing completes; every
     * false path sends status 7. It is package-private so RemoteCheckCallback can call it.
     */
    final boolean parseResponse(long extraId, long downloadId, String response) {
        try {
            JSONObject resultObj = new JSONObject(response);
            JSONObject dataObj = resultObj.optJSONObject(decode(0, 7, 2995));
            if (dataObj == null || dataObj.length() == 0) {
                EventReporter.sendStatus(7, downloadId);
                return false;
            }

            ComplianceAppInfo dialogModel = new ComplianceAppInfo();
            dialogModel.extraId = extraId;
            dialogModel.adId = downloadId;
            // A missing field becomes an empty string, because optString returns an empty string
            // when the key is absent.
            dialogModel.iconUrl = dataObj.optString(decode(7, 15, 8212));
            dialogModel.appName = dataObj.optString(decode(15, 23, 9559));
            dialogModel.versionName = dataObj.optString(decode(23, 35, 7408));
            dialogModel.developerName = dataObj.optString(decode(35, 47, 4179));
            dialogModel.privacyUrl = dataObj.optString(decode(47, 61, 7896));
            dialogModel.noteText = dataObj.optString(decode(61, 71, 8628));

            JSONArray eventsJson = dataObj.optJSONArray(decode(71, 82, 9915));
            if (eventsJson != null) {
                for (int i = 0; i < eventsJson.length(); i++) {
                    // Each element is cast to JSONObject. A non-object element throws, which lands
                    // in the catch and drops the whole result with status 7, even if earlier
                    // permissions were already added.
                    JSONObject jsonObject = (JSONObject) eventsJson.get(i);
                    dialogModel.permissions.add(new Pair(jsonObject.optString(decode(82, 97, 1244)), jsonObject.optString(decode(97, 112, 8113))));
                }
            }
            // Cached before the thumbnail load, so a later processDownloadRequest for the same ids
            // finds it without another request.
            AppInfoCache.getInstance().put(dialogModel);

            ThumbnailCache.getInstance().loadThumbnail(dialogModel.getDialogId(), downloadId, dialogModel.iconUrl);
            return true;
        } catch (Exception e) {
            AdLogger.getInstance().log(e, decode(112, 147, 2356));
            EventReporter.sendStatus(7, downloadId);
            return false;
        }
    }

    public void setActivity(Activity activity) {
        this.activityRef = new SoftReference<>(activity);
    }

    /**
     * Returns the stored Activity at most once, because the reference is dropped. setActivity must
     * therefore run before each call, and the result is null if the Activity was already
     * reclaimed.
     */
    public Activity pollActivity() {
        Activity activity = activityRef.get();
        activityRef = null;
        return activity;
    }

    /**
     * Requires the registry to hold an entry for downloadId. The download is restarted through the
     * handler registered for the model's URL; if there is no handler, status 11 is sent and a
     * report is logged instead.
     */
    public void resumeDownload(long downloadId) {
        AdDownloadEntry entity = AdDownloadRegistry.getInstance().getEntry(downloadId);
        DownloadActionHandler handler = DownloadTaskManager.getInstance().findHandler(entity.model.getDownloadUrl());
        if (handler != null) {
            handler.checkPermissionAndStart(true, true);
        } else {
            EventReporter.sendStatus(11, downloadId);
            AdLogger.getInstance().report(decode(421, 447, 84));
        }
    }

    /**
     * Holder class, so the instance is created on the first getInstance call and only once.
     */
    private static class InstanceHolder {
        private static DownloadComplianceManager instance = new DownloadComplianceManager();
    }

    /**
     * Character table for this class's decode calls; each call reads its own index range.
     */
    private static short[] stringTable = {3011, 3026, 3024, 3032, 3026, 3028, 3030, 8317, 8311, 8315, 8314, 8267, 8289, 8294,
            8312, 9526, 9511, 9511, 9480, 9529, 9526, 9530, 9522, 7296, 7313, 7315, 7323, 7313, 7319, 7317, 7343, 7326,
            7313, 7325, 7317, 4133, 4150, 4129, 4128, 4154, 4156, 4157, 4108, 4157, 4146, 4158, 4150, 7868, 7869, 7854,
            7869, 7860, 7863, 7848, 7869, 7850, 7815, 7862, 7865, 7861, 7869, 8644, 8667, 8664, 8669, 8663, 8653, 8683,
            8641, 8646, 8664, 9931, 9950, 9929, 9942, 9938, 9928, 9928, 9938, 9940, 9941, 9928, 1196, 1209, 1198, 1201,
            1205, 1199, 1199, 1205, 1203, 1202, 1155, 1202, 1213, 1201, 1209, 8129, 8148, 8131, 8156, 8152, 8130, 8130,
            8152, 8158, 8159, 8174, 8149, 8148, 8130, 8146, 2421, 2384, 2424, 2372, 2423, 2395, 2393, 2372, 2392, 2397,
            2389, 2394, 2391, 2385, 2425, 2389, 2394, 2389, 2387, 2385, 2374, 2324, 2372, 2389, 2374, 2375, 2385, 2406,
            2385, 2375, 2372, 2395, 2394, 2375, 2385, 6912, 6917, 6974, 6925, 6929, 6974, 6930, 6921, 6926, 6934, 6974,
            6912, 6929, 6929, 6974, 6917, 6920, 6912, 6925, 6926, 6918, 4330, 4335, 4308, 4330, 4327, 4327, 4324, 4348,
            4308, 4348, 4334, 4329, 4308, 4350, 4345, 4327, 4308, 4345, 4334, 4332, 4334, 4339, 1997, 1992, 1995, 1940,
            1940, 1940, 1997, 1920, 1931, 1926, 1933, 1924, 1945, 1930, 1929, 1930, 1922, 1933, 1945, 1931, 1922, 1933,
            1997, 1920, 1932, 1934, 1951, 1940, 1940, 1940, 1997, 1943, 1932, 1942, 1943, 1930, 1922, 1932, 1939, 1922,
            1924, 1926, 1997, 1920, 1932, 1934, 1996, 1943, 1926, 1943, 1937, 1930, 1936, 1996, 1939, 1922, 1924, 1926,
            1951, 1922, 1927, 1997, 1943, 1932, 1942, 1943, 1930, 1922, 1932, 1997, 1920, 1932, 1934, 1996, 1943, 1926,
            1943, 1937, 1930, 1936, 1996, 1939, 1922, 1924, 1926, 1994, 1997, 1992, 3697, 3709, 3708, 3684, 3703, 3680,
            3686, 3661, 3707, 3702, 6316, 6331, 6319, 6315, 6331, 6317, 6314, 6303, 6318, 6318, 6295, 6320, 6328, 6321,
            6398, 6329, 6331, 6314, 6290, 6321, 6329, 6299, 6310, 6314, 6316, 6335, 6398, 6320, 6315, 6322, 6322, 3468,
            3472, 3519, 3457, 3472, 3472, 3519, 3460, 3465, 3457, 3468, 3471, 3463, 3519, 3476, 3474, 3481, 3519, 3475,
            3464, 3471, 3479, 7167, 7155, 7154, 7146, 7161, 7150, 7144, 7107, 7157, 7160, 7073, 2770, 9317, 9332, 9334,
            9342, 9332, 9330, 9328, 9290, 9339, 9332, 9336, 9328, 9256, 4135, 4155, 4155, 4159, 4156, 4213, 4192, 4192,
            4142, 4159, 4159, 4156, 4193, 4128, 4140, 4138, 4142, 4129, 4138, 4129, 4136, 4134, 4129, 4138, 4193, 4140,
            4128, 4130, 4192, 4140, 4154, 4156, 4155, 4128, 4130, 4138, 4157, 4192, 4142, 4159, 4134, 4192, 4142, 4159,
            4159, 4192, 4159, 4132, 4136, 4112, 4134, 4129, 4137, 4128, 4208, 39, 32, 53, 38, 32, 16, 59, 35, 58, 56,
            59, 53, 48, 116, 60, 53, 58, 48, 56, 49, 38, 116, 58, 33, 56, 56};

    /**
     * Returns end minus start characters, each the table entry XORed with key and cast to char.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (stringTable[start + index] ^ key);
        }
        return new String(chars);
    }
}
