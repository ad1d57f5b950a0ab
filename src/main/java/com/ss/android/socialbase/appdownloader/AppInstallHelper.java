/*
 * Helpers for downloaded APKs: they format byte counts, build a URL suffix from settings, decide
 * whether an APK's package is already installed by comparing version codes with PackageManager,
 * and start installation. Installing starts at installWithHandler, then goes through
 * installDownload to either InstallTaskManager or installOrOpen, which runs installApkFile on an
 * IO thread and reports its result code through reportInstallEvent. installApkFile parses the file
 * once, caching the PackageInfo on the DownloadInfo through getPackageInfo. It then either
 * launches the installed app, starts a ROM-specific install service, or builds an install intent
 * whose URI comes from getFileUri and hands it to startInstallIntent. The class shares two static
 * fields, the lazily built notification channel and the last install result, and reads every
 * literal string from decodeString over one short table.
 */
package com.ss.android.socialbase.appdownloader;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.ss.android.socialbase.appdownloader.depend.InstallHandler;
import com.ss.android.socialbase.appdownloader.depend.DownloadCallback;
import com.ss.android.socialbase.appdownloader.depend.InstallCallback;
import com.ss.android.socialbase.appdownloader.depend.InstallerHost;
import com.ss.android.socialbase.appdownloader.depend.InterceptableDialogFactory;
import com.ss.android.socialbase.appdownloader.depend.UriProvider;
import com.ss.android.socialbase.appdownloader.environment.RomUtils;
import com.ss.android.socialbase.appdownloader.util.parser.ApkPackageReader;
import com.ss.android.socialbase.downloader.constants.DownloadStatus;
import com.ss.android.socialbase.downloader.depend.IDownloadFileUriProvider;
import com.ss.android.socialbase.downloader.depend.IDownloadNotificationEventListener;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationManager;
import com.ss.android.socialbase.downloader.setting.DownloadSetting;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;
import com.ss.android.socialbase.downloader.utils.SystemUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless apart from the two static fields below; every member is static, so callers use the
 * class directly and never create an instance.
 */
public class AppInstallHelper {

    /**
     * Built at most once by ensureNotificationChannel. The field is assigned before the channel is
     * registered with NotificationManager, so once it is non-null later calls skip creation and
     * registration entirely.
     */
    private static NotificationChannel notificationChannel;

    /**
     * Written by installWithHandler and by the InstallCallback it creates. Being static,
     * concurrent install calls on different threads read and write the same value.
     */
    private static int pendingResult;

    /**
     * Divides size by the chosen unit as a double and formats it, putting a separator between
     * number and suffix. Of the two DecimalFormat patterns, the second is used when grouping is
     * true or the suffix equals either of two particular suffix strings; otherwise the first is
     * used. Example: size 1536 with divisor 1024 gives d = 1.5 before formatting.
     */
    private static String formatSizePart(long size, long divisor, String suffix, boolean grouping) {
        double d = size;
        // For the byte unit the divisor is 1, so the raw count is formatted without a division.
        if (divisor > 1) {
            d = size / ((double) divisor);
        }
        String separator = decodeString(299, 300, 4462);
        if (!grouping && !decodeString(300, 302, 9740).equals(suffix) && !decodeString(302, 304, 236).equals(suffix)) {
            return new DecimalFormat(decodeString(304, 305, 8601)).format(d) + separator + suffix;
        }
        return new DecimalFormat(decodeString(305, 309, 9825)).format(d) + separator + suffix;
    }

    /**
     * Scans units from largest to smallest and formats with the first whose divisor does not
     * exceed size. Example: 3,145,728 is below 2^40 and 2^30 but at least 2^20, so it becomes 3.0
     * with the third suffix. Because the last divisor is 1, any size of 1 or more matches, so the
     * null initial value is not returned on that path.
     */
    public static String formatFileSize(long size) {
        // Powers of 1024 (2^40, 2^30, 2^20, 2^10, 1); suffixes are indexed in parallel, so both
        // arrays must keep the same order and length.
        long[] divisors = {1099511627776L, 1073741824, 1048576L, 1024, 1};
        String[] suffixes = {decodeString(764, 766, 6532), decodeString(766, 768, 1063), decodeString(768, 770, 4534), decodeString(770, 772, 4025), decodeString(772, 773, 1767)};
        // Zero and negative sizes bypass the scan and get a fixed number string followed by the
        // byte-unit suffix.
        if(size < 1){
            return decodeString(773, 775, 8001) + suffixes[4];
        }
        String formatted = null;
        // Descending order makes the first hit the largest fitting unit, hence the break.
        for (int i = 0; i < 5; i++) {
            if (size >= divisors[i]) {
                formatted = formatSizeSimple(size, divisors[i], suffixes[i]);
                break;
            }
        }
        return formatted;
    }

    /**
     * Same division as formatSizePart, but with no separator before the suffix. One particular
     * suffix selects the first pattern and every other suffix the second.
     */
    private static String formatSizeSimple(long size, long divisor, String suffix) {
        double d = size;
        if (divisor > 1) {
            d = size / ((double) divisor);
        }
        if (decodeString(292, 294, 4612).equals(suffix)) {
            return new DecimalFormat(decodeString(294, 295, 3180)).format(d) + suffix;
        }
        return new DecimalFormat(decodeString(295, 299, 9737)).format(d) + suffix;
    }

    /**
     * Builds a three-field JSON record (1 when needOpen is true, otherwise 2; the result code; the
     * package name parsed from the file) and sends it to the global event listener keyed by the
     * download id. A null DownloadInfo sends nothing.
     */
    private static void reportInstallEvent(DownloadInfo downloadInfo, boolean needOpen, int result) {
        if (downloadInfo == null) {
            return;
        }
        // A failing put is only printed; the event below is still sent with whatever fields were
        // added before the failure.
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put(decodeString(814, 821, 2080), needOpen ? 1 : 2);
            jSONObject.put(decodeString(821, 832, 4127), result);
            jSONObject.put(decodeString(832, 849, 8609), downloadInfo.getFilePackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        DownloadComponentManager.getEventListener().onEvent(downloadInfo.getId(), decodeString(849, 868, 1683), jSONObject);
    }

    /**
     * Same unit scan as formatFileSize, but it delegates to formatSizePart so the caller controls
     * the grouping pattern. Example: 1536 first fits divisor 1024 (index 3) and becomes 1.5 with
     * the fourth suffix.
     */
    public static String formatSize(long size, boolean grouping) {
        long[] divisors = {1099511627776L, 1073741824, 1048576, 1024, 1};
        String[] suffixes = {decodeString(309, 311, 8485), decodeString(311, 313, 5129), decodeString(313, 315, 1593), decodeString(315, 317, 8460), decodeString(317, 318, 7397)};
        // Zero and negative sizes return a fixed string plus the byte suffix, whatever the
        // grouping flag is.
        if (size < 1) {
            return decodeString(318, 320, 6607) + suffixes[4];
        }
        String formatted = null;
        for (int i = 0; i < 5; i++) {
            if (size >= divisors[i]) {
                formatted = formatSizePart(size, divisors[i], suffixes[i], grouping);
                break;
            }
        }
        return formatted;
    }

    /**
     * Passing grouping as true means formatSizePart uses its second pattern for every unit.
     */
    public static String formatSize(long size) {
        return formatSize(size, true);
    }

    /**
     * Reads a template string from a JSON object in the download settings and combines it with
     * url. If the template lacks a marker substring, url is appended; otherwise String.format
     * substitutes it. Returns "" when the settings or the object are missing, and returns the
     * template field itself when it is empty. The result is capped at 255 characters.
     */
    public static String buildUrlSuffix(String url, DownloadSetting downloadSetting) {
        if (downloadSetting != null) {
            JSONObject optJSONObject = downloadSetting.optJSONObject(decodeString(320, 332, 8111));
            if (optJSONObject != null) {
                String optString = optJSONObject.optString(decodeString(332, 340, 2519));
                // Removes one leading character when the template starts with a particular
                // one-character prefix; a second occurrence stays.
                if (!TextUtils.isEmpty(optString) && optString.startsWith(decodeString(340, 341, 835))) {
                    optString = optString.substring(1);
                }
                if (!TextUtils.isEmpty(optString)) {
                    if (!optString.contains(decodeString(341, 343, 6636))) {
                        optString = optString + url;
                    } else {
                        try {
                            // Formatting errors are swallowed, so the template is returned
                            // unformatted with its placeholder and without url.
                            optString = String.format(optString, url);
                        } catch (Throwable t) {
                        }
                    }
                    // Keeps the last 255 characters, so an appended url at the end survives.
                    // Example: a 300-character result becomes substring(45).
                    if (optString.length() > 255) {
                        return optString.substring(optString.length() - 255);
                    }
                }
                return optString;
            }
        }
        return "";
    }

    /**
     * True only when context and DownloadInfo exist, save path and name are non-empty, the saved
     * file parses, and isAlreadyInstalled accepts the installed version. A missing file makes
     * getPackageInfoFromFile return null, which isAlreadyInstalled turns into false.
     */
    public static boolean isPackageInstalled(Context context, DownloadInfo downloadInfo) {
        return !(context == null || downloadInfo == null || TextUtils.isEmpty(downloadInfo.getSavePath()) || TextUtils.isEmpty(downloadInfo.getName()) || !isAlreadyInstalled(context, downloadInfo, getPackageInfoFromFile(context, downloadInfo, downloadInfo.getSavePath(), downloadInfo.getName())));
    }

    public static int getAppVersionCode(Context context, DownloadInfo downloadInfo) {
        if (context != null && downloadInfo != null && !TextUtils.isEmpty(downloadInfo.getSavePath())
                && !TextUtils.isEmpty(downloadInfo.getName())) {
            // A positive cached version code is trusted without touching the file.
            int appVersionCode = downloadInfo.getAppVersionCode();
            if (appVersionCode > 0) {
                return appVersionCode;
            }
            // Otherwise the saved file is parsed and its version code cached on the DownloadInfo
            // for later calls. A missing or unparsable file, or any throwable, leads to 0.
            try {
                PackageInfo packageInfo = getPackageInfoFromFile(context, downloadInfo, downloadInfo.getSavePath(), downloadInfo.getName());
                if (packageInfo != null) {
                    int versionCode = packageInfo.versionCode;
                    downloadInfo.setAppVersionCode(versionCode);
                    return versionCode;
                }
            } catch (Throwable t) {
            }
        }
        return 0;
    }

    /**
     * Returns 1 when the install was handed off (install service started, InstallCheckHelper took
     * the intent, or the intent was started), 2 when a package mismatch or a listener intercepted
     * it, and 0 when no intent could be built or starting it failed. Runs on the IO thread
     * submitted by installOrOpen.
     */
    public static int installApkFile(Context context, int downloadId, boolean needOpen, DownloadInfo downloadInfo, File file) {
        // Files under the data directory first have an external command run on them, and the call
        // blocks until the command exits. Its output and exit code are ignored and any failure is
        // only printed; the process is destroyed in finally either way.
        if (file.getPath().startsWith(Environment.getDataDirectory().getAbsolutePath())) {
            Process process = null;
            try {
                process = Runtime.getRuntime().exec(decodeString(0, 10, 4669) + file.getAbsolutePath());
                process.waitFor();
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                if (process != null) {
                    process.destroy();
                }
            }
        }
        // Kept so the install monitor can receive the parse failure as the cause of its exception.
        Throwable parseError = null;
        PackageInfo packageInfo = null;
        // getPackageInfo caches the result on the DownloadInfo. The parsed package name is stored
        // as the file package name, which reportInstallEvent later sends.
        try {
            packageInfo = getPackageInfo(downloadInfo, file);
            if (packageInfo != null) {
                downloadInfo.setFilePackageName(packageInfo.packageName);
            }
        } catch (Throwable t) {
            parseError = t;
        }
        // The monitor hears code 2001 with the cause when parsing failed, and code 11 on success.
        if (AppDownloadManager.getInstance().getInstallMonitor() != null) {
            if (packageInfo == null) {
                BaseException baseException = new BaseException(2001, parseError);
                AppDownloadManager.getInstance().getInstallMonitor().onPackageParsed(downloadInfo, baseException, baseException.getErrorCode());
            } else {
                AppDownloadManager.getInstance().getInstallMonitor().onPackageParsed(downloadInfo, null, 11);
            }
        }
        // A mismatch the host handles ends the install here with result 2, before any intent is
        // built.
        if (isPackageMismatchHandled(context, downloadInfo, packageInfo)) {
            return 2;
        }
        // When a settings flag is on, the parsed name and version code go into the download's
        // temporary cache data. hasMatchingInstalledPackage reads a package name and version code
        // back from that cache when the file no longer exists.
        if (packageInfo != null) {
            DownloadSetting obtain = DownloadSetting.obtain(downloadInfo.getId());
            if (obtain.optBugFix(decodeString(10, 32, 3557))) {
                downloadInfo.getTempCacheData().put(decodeString(32, 54, 629), packageInfo.packageName);
                downloadInfo.getTempCacheData().put(decodeString(54, 76, 6322), Integer.valueOf(packageInfo.versionCode));
            }
        }
        // One-element out parameter filled by buildInstallIntent: 1 means a callback or listener
        // intercepted the install.
        int[] interceptResult = new int[1];
        Intent launchIntentForPackage;
        // An installed version that is the same or newer turns the request into launching the
        // installed app. packageInfo is non-null here because isAlreadyInstalled returns false for
        // null. getLaunchIntentForPackage can return null, which leads to result 0 below.
        if (isAlreadyInstalled(context, downloadInfo, packageInfo)) {
            launchIntentForPackage = context.getPackageManager().getLaunchIntentForPackage(packageInfo.packageName);
        } else if (needOpen || !tryStartInstallService(context, downloadId, file)) {
            launchIntentForPackage = buildInstallIntent(context, downloadInfo, file, needOpen, interceptResult);
        } else {
            // The service has taken the file, so a marker goes into the temporary cache and no
            // intent is started.
            downloadInfo.getTempCacheData().put(decodeString(76, 104, 9321), Boolean.TRUE);
            return 1;
        }
        // A null intent yields 2 when a listener intercepted it, else 0 (no URI, or no launch
        // intent for the installed package).
        if (launchIntentForPackage == null) {
            return interceptResult[0] != 1 ? 0 : 2;
        }
        // Needed because the context may be the application context, and starting an activity from
        // a non-activity context requires a new task.
        launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Downloads with a positive link mode get an extra boolean on the intent, but only when
        // the per-download setting equals 1.
        if(downloadInfo.getLinkMode() > 0) {
            DownloadSetting setting = DownloadSetting.obtain(downloadInfo.getId());
            if (setting.optInt(decodeString(104, 129, 5793), 0) == 1) {
                launchIntentForPackage.putExtra(decodeString(129, 163, 1244), true);
            }
        }
        // InstallCheckHelper may take over the intent, in which case 1 is returned without
        // starting it here; otherwise startInstallIntent decides between 1 and 0.
        if (interceptResult[0] != 0 || !InstallCheckHelper.interceptInstall(context, downloadInfo, launchIntentForPackage, needOpen)) {
            return startInstallIntent(context, launchIntentForPackage);
        }
        return 1;
    }

    /**
     * Returns null without touching interceptResult when no URI can be made. Otherwise it builds
     * an intent with a fixed action and MIME type and lets two hooks veto it. When a per-download
     * listener exists, its answer replaces the global callback's answer.
     */
    private static Intent buildInstallIntent(Context context, DownloadInfo downloadInfo, File file, boolean needOpen, int[] interceptResult) {
        IDownloadFileUriProvider downloadFileUriProvider = Downloader.getInstance(context).getDownloadFileUriProvider(downloadInfo.getId());
        String authority = AppDownloadManager.getInstance().getFileProviderAuthority();
        Uri fileUri = getFileUri(downloadInfo.getId(), downloadFileUriProvider, context, authority, file);
        if (fileUri == null) {
            return null;
        }
        Intent intent = new Intent(decodeString(163, 189, 3520));
        // On API 24 and above the URI is usually a content URI, so the receiving installer needs a
        // read grant to open it.
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(fileUri, decodeString(189, 228, 9025));
        boolean intercepted = false;
        DownloadCallback downloadCallback = AppDownloadManager.getInstance().getDownloadCallback();
        if (downloadCallback != null) {
            intercepted = downloadCallback.interceptAfterNotificationSuccess(downloadInfo.getId(), needOpen);
        }
        IDownloadNotificationEventListener downloadNotificationEventListener = Downloader.getInstance(context).getDownloadNotificationEventListener(downloadInfo.getId());
        if (downloadNotificationEventListener != null) {
            intercepted = downloadNotificationEventListener.interceptAfterNotificationSuccess(needOpen);
        }
        // Records the veto for installApkFile, which maps it to result 2.
        interceptResult[0] = intercepted ? 1 : 0;
        return !intercepted ? intent : null;
    }

    /**
     * Tries a per-download URI provider first and, only when none is registered, the global
     * UriProvider. Exceptions from either are swallowed. If no URI results, below API 24 or with
     * an empty authority it falls back to a file URI, otherwise to FileProvider. May return null
     * if FileProvider throws, for example for a path outside its configured roots.
     */
    public static Uri getFileUri(int downloadId, IDownloadFileUriProvider iDownloadFileUriProvider, Context context, String authority, File file) {
        Uri uriForFile = null;
        // A registered per-download provider that returns null does not fall back to the global
        // provider; it goes straight to the fallback below.
        if (iDownloadFileUriProvider != null) {
            try {
                uriForFile = iDownloadFileUriProvider.getUriForFile(authority, file.getAbsolutePath());
            } catch (Throwable t) {
            }
        } else {
            UriProvider uriProvider = AppDownloadManager.getInstance().getUriProvider();
            if (uriProvider != null) {
                try {
                    uriForFile = uriProvider.getUriForFile(downloadId, authority, file.getAbsolutePath());
                } catch (Throwable t) {
                }
            }
        }
        if (uriForFile == null) {
            try {
                if (Build.VERSION.SDK_INT < 24 || TextUtils.isEmpty(authority)) {
                    uriForFile = Uri.fromFile(file);
                } else {
                    uriForFile = FileProvider.getUriForFile(context, authority, file);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return uriForFile;
    }

    /**
     * Reads one boolean key with default false. Empty or malformed JSON yields false.
     */
    public static boolean isForceInstall(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            if (new JSONObject(json).optBoolean(decodeString(679, 687, 227), false)) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Compares a color resource with the first attribute resolved from a notification style, both
     * taken from NotificationThemeIds. Any failure, such as a missing resource, yields false, and
     * the TypedArray is recycled in finally either way.
     */
    public static boolean isThemeColorMatching(Context context) {
        if (context == null) {
            return false;
        }
        TypedArray typedArray = null;
        boolean matching = false;
        try {
            int color = context.getResources().getColor(NotificationThemeIds.getColorResId());
            int[] attrs = new int[2];
            attrs[0] = NotificationThemeIds.getColorAttrId();
            attrs[1] = NotificationThemeIds.getSecondaryAttrId();
            // Attribute values are read by their index in attrs, so index 0 is the color attribute
            // set just above.
            typedArray = context.obtainStyledAttributes(NotificationThemeIds.getStyleResId(), attrs);
            matching = color == typedArray.getColor(0, 0);
        } catch (Throwable t) {
            matching = false;
        } finally {
            if (typedArray != null) {
                try {
                    typedArray.recycle();
                } catch (Throwable t) {
                }
            }
        }
        return matching;
    }

    /**
     * True when the first key is true or the second key is explicitly false. The second key
     * defaults to true, so an empty object {} gives false. Malformed JSON also gives false.
     */
    public static boolean shouldSkipInstall(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            JSONObject jSONObject = new JSONObject(json);
            if (jSONObject.optBoolean(decodeString(868, 876, 1704), false) || !jSONObject.optBoolean(decodeString(876, 906, 6649), true)) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Returns a new mutable list each call, so callers may modify it without affecting later
     * calls.
     */
    public static List<String> getDefaultTypes() {
        List<String> types = new ArrayList(2);
        types.add(decodeString(906, 945, 10834));
        types.add(decodeString(945, 964, 11453));
        return types;
    }

    public static String getDefaultDownloadPath() {
        return DownloadUtils.getDownloadPath();
    }

    /**
     * This flag value is passed both to the APK parser and to PackageManager lookups, so file and
     * installed-package queries use the same flags.
     */
    public static int getPackageQueryFlags() {
        return AppDownloadManager.getInstance().isPackageQueryFlagEnabled() ? 16384 : 0;
    }

    /**
     * Without a DownloadInfo the file is parsed on every call using the application context. With
     * one, the parse result is cached on it. A null result is stored too, but the null check means
     * the next call parses again.
     */
    public static PackageInfo getPackageInfo(DownloadInfo downloadInfo, File file) {
        if (downloadInfo == null) {
            return ApkPackageReader.parsePackageInfo(DownloadComponentManager.getAppContext(), file, getPackageQueryFlags());
        }
        PackageInfo packageInfo = downloadInfo.getPackageInfo();
        if (packageInfo == null) {
            packageInfo = ApkPackageReader.parsePackageInfo(DownloadComponentManager.getAppContext(), file, getPackageQueryFlags());
            downloadInfo.setPackageInfo(packageInfo);
        }
        return packageInfo;
    }

    /**
     * Null for an empty directory or name and for a missing file. Otherwise it logs the path and
     * byte length at error level and delegates to getPackageInfo, which may return the cached
     * result instead of re-reading this exact file.
     */
    public static PackageInfo getPackageInfoFromFile(Context context, DownloadInfo downloadInfo, String dir, String name) {
        if (!TextUtils.isEmpty(dir) && !TextUtils.isEmpty(name)) {
            File file = new File(dir, name);
            if (!file.exists()) {
                return null;
            }
            String message = decodeString(228, 264, 7100) + file.getPath() + decodeString(264, 276, 2489) + file.length();
            Log.e(decodeString(276, 292, 9778), message);
            return getPackageInfo(downloadInfo, file);
        }
        return null;
    }

    /**
     * Uses the non-strict comparison unless the per-download setting read in
     * isInstalledVersionAcceptable asks for a strictly newer installed version.
     */
    public static boolean isAlreadyInstalled(Context context, DownloadInfo downloadInfo, PackageInfo packageInfo) {
        return isInstalledVersionAcceptable(context, downloadInfo, packageInfo, false);
    }

    // Lets the host handle an APK whose package name differs from the expected one.
    public static boolean isPackageMismatchHandled(Context context, DownloadInfo downloadInfo, PackageInfo packageInfo) {
        // A null expected package name also counts as a mismatch, since equals(null) is false. The
        // global callback gets event 8 with both names and can stop the flow. Otherwise the
        // per-download listener is told, and an interceptable dialog factory makes the final
        // decision.
        if (packageInfo != null && !packageInfo.packageName.equals(downloadInfo.getPackageName())) {
            DownloadCallback downloadCallback = AppDownloadManager.getInstance().getDownloadCallback();
            if (downloadCallback != null) {
                downloadCallback.onNotificationEvent(downloadInfo.getId(), 8, downloadInfo.getPackageName(), packageInfo.packageName, "");
                if (downloadCallback.shouldInterceptEvent()) {
                    return true;
                }
            }
            IDownloadNotificationEventListener downloadNotificationEventListener = Downloader.getInstance(context)
                    .getDownloadNotificationEventListener(downloadInfo.getId());
            if (downloadNotificationEventListener != null) {
                downloadNotificationEventListener.onNotificationEvent(8, downloadInfo, packageInfo.packageName, "");
                InstallHandler dialogFactory = AppDownloadManager.getInstance().getDialogFactory();
                if (dialogFactory instanceof InterceptableDialogFactory
                        && ((InterceptableDialogFactory) dialogFactory).shouldIntercept()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Writes the file's version code onto the DownloadInfo as a side effect, then looks up the
     * installed package. It returns false when the APK did not parse or the package is not
     * installed. Example: file 100 and installed 100 gives true under the default rule, false when
     * requireNewer is set or the setting equals 1; file 99 with installed 100 is true in all three
     * cases.
     */
    public static boolean isInstalledVersionAcceptable(Context context, DownloadInfo downloadInfo, PackageInfo packageInfo, boolean requireNewer) {
        boolean result = false;
        if (packageInfo == null) {
            return false;
        }
        String packageName = packageInfo.packageName;
        int versionCode = packageInfo.versionCode;
        if (downloadInfo != null) {
            downloadInfo.setAppVersionCode(versionCode);
        }
        PackageInfo installedInfo = null;
        try {
            // NameNotFoundException means not installed; it leaves installedInfo null, which leads
            // to false.
            installedInfo = context.getPackageManager().getPackageInfo(packageName, getPackageQueryFlags());
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (installedInfo == null) {
            return false;
        }
        int installedVersionCode = installedInfo.versionCode;
        if (requireNewer) {
            return versionCode < installedVersionCode;
        } else if (downloadInfo != null && DownloadSetting.obtain(downloadInfo.getId()).optInt(decodeString(479, 509, 3440), 0) == 1) {
            return versionCode < installedVersionCode;
        } else {
            // Default rule: an installed version equal to or newer than the file's counts as
            // already installed.
            if (versionCode <= installedVersionCode) {
                result = true;
            }
            return result;
        }
    }

    /**
     * False for null or empty input; otherwise an exact, case-sensitive comparison with one fixed
     * type string.
     */
    public static boolean isPlaceholder(String type) {
        return !TextUtils.isEmpty(type) && type.equals(decodeString(964, 1003, 3898));
    }

    /**
     * Returns "" for an empty url. With preferGivenName, a non-empty fileName is kept and only an
     * empty one falls back to the URL's last segment or a default name. Without it, a usable last
     * segment wins over fileName. A segment is unusable when empty or when it contains a marker
     * substring. Example: preferGivenName false, a URL ending in /files/pkg1 and fileName "x" give
     * "pkg1", provided the segment lacks the marker.
     */
    public static String resolveFileName(String url, String fileName, String type, boolean preferGivenName) {
        String urlName = "";
        if (TextUtils.isEmpty(url)) {
            return urlName;
        }
        Uri uri = Uri.parse(url);
        String defaultName = decodeString(343, 354, 1643);
        String invalidPart = decodeString(354, 356, 210);
        if (preferGivenName) {
            if (TextUtils.isEmpty(fileName)) {
                if (TextUtils.isEmpty(uri.getLastPathSegment()) || uri.getLastPathSegment().contains(invalidPart)) {
                    fileName = defaultName;
                } else {
                    fileName = uri.getLastPathSegment();
                }
            }
        } else {
            if (!(TextUtils.isEmpty(uri.getLastPathSegment()) || uri.getLastPathSegment().contains(invalidPart))) {
                urlName = uri.getLastPathSegment();
            }
            if (!TextUtils.isEmpty(urlName)) {
                fileName = urlName;
            } else {
                fileName = TextUtils.isEmpty(fileName) ? defaultName : fileName;
            }
        }
        // For the special type, a fixed suffix is appended once; a name that already ends with it
        // is left alone.
        if (isPlaceholder(type)) {
            String suffix = decodeString(356, 360, 5082);
            if (!fileName.endsWith(suffix)) {
                return fileName + suffix;
            }
        }
        return fileName;
    }

    /**
     * downloadInfo must be non-null; it is dereferenced without a check. A match with the expected
     * package name wins at once. Otherwise a non-empty file name is required before the APK is
     * inspected.
     */
    public static boolean isInstalledPackage(DownloadInfo downloadInfo, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        if (!TextUtils.isEmpty(downloadInfo.getPackageName()) && packageName.equals(downloadInfo.getPackageName())) {
            return true;
        }
        if (TextUtils.isEmpty(downloadInfo.getName()) || !hasMatchingInstalledPackage(DownloadComponentManager.getAppContext(), downloadInfo, packageName)) {
            return false;
        }
        return true;
    }

    /**
     * Requires an exact version-code match between the package and the installed app, not the
     * greater-or-equal rule used elsewhere. When the file exists it is parsed (possibly from the
     * cache); when it is gone and a settings flag is on, the name and version are read from
     * temporary cache data. Any exception yields false.
     */
    public static boolean hasMatchingInstalledPackage(Context context, DownloadInfo downloadInfo, String packageName) {
        boolean matching = false;
        if (context == null) {
            return false;
        }
        try {
            File file = new File(downloadInfo.getSavePath(), downloadInfo.getName());
            if (file.exists()) {
                String tag = decodeString(509, 525, 6457);
                String prefix = decodeString(525, 561, 4950);
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(prefix);
                stringBuilder.append(downloadInfo.getName());
                stringBuilder.append(decodeString(561, 574, 2329));
                stringBuilder.append(file.length());
                stringBuilder.append(decodeString(574, 583, 5316));
                stringBuilder.append(downloadInfo.getUrl());
                Log.e(tag, stringBuilder.toString());
                // A file that does not parse ends the check with false at once.
                PackageInfo packageInfo = getPackageInfo(downloadInfo, file);
                if (packageInfo == null) {
                    return false;
                }
                if (packageInfo.packageName.equals(packageName)) {
                    int versionCode = packageInfo.versionCode;
                    packageInfo = null;
                    try {
                        packageInfo = context.getPackageManager().getPackageInfo(packageName, getPackageQueryFlags());
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                    // Example: file version 120 with installed 121 gives false here, although
                    // isAlreadyInstalled would say true.
                    if (packageInfo != null && versionCode == packageInfo.versionCode) {
                        matching = true;
                    }
                }
            } else if (DownloadSetting.obtain(downloadInfo.getId()).optBugFix(decodeString(583, 605, 7425))) {
                // A missing cached version defaults to 0, so it matches only an installed version
                // code of 0.
                String cachedPackageName = DownloadUtils.getString(downloadInfo.getTempCacheData().get(decodeString(605, 627, 7504)), null);
                int cachedVersionCode = DownloadUtils.getInt(downloadInfo.getTempCacheData().get(decodeString(627, 649, 7297)), 0);
                if (cachedPackageName == null || TextUtils.isEmpty(cachedPackageName)) {
                    return false;
                }
                if (cachedPackageName.equals(packageName)) {
                    PackageInfo installedInfo = null;
                    try {
                        installedInfo = context.getPackageManager().getPackageInfo(packageName, getPackageQueryFlags());
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                    if (installedInfo != null && cachedVersionCode == installedInfo.versionCode) {
                        matching = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return matching;
    }

    /**
     * Allows falling back to parsing the saved file when no version code is stored yet.
     */
    public static boolean isInstalledPackageUpToDate(Context context, DownloadInfo downloadInfo) {
        return isInstalledPackageUpToDate(context, downloadInfo, true);
    }

    /**
     * Compares the stored version code of the download with the installed package of the expected
     * name, strictly or not depending on a setting. Returns false for a null DownloadInfo or when
     * the package is not installed.
     */
    public static boolean isInstalledPackageUpToDate(Context context, DownloadInfo downloadInfo, boolean parseFileIfNeeded) {
        boolean result = false;
        if (downloadInfo == null) {
            return false;
        }
        String packageName = downloadInfo.getPackageName();
        int appVersionCode = downloadInfo.getAppVersionCode();
        // With no stored version code and parsing allowed, the answer comes from the APK file
        // instead. With parsing not allowed, the comparison below uses the non-positive value.
        // Example: stored 0 and installed 5 gives true under the default rule.
        if (appVersionCode <= 0 && parseFileIfNeeded) {
            return isPackageInstalled(context, downloadInfo);
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, getPackageQueryFlags());
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (packageInfo == null) {
            return false;
        }
        if (DownloadSetting.obtain(downloadInfo.getId()).optInt(decodeString(649, 679, 6932), 0) == 1) {
            if (appVersionCode < packageInfo.versionCode) {
                result = true;
            }
            return result;
        } else {
            if (appVersionCode <= packageInfo.versionCode) {
                result = true;
            }
            return result;
        }
    }

    /**
     * A return of true means the service was started, not that installation finished. The setting
     * defaults to 1, which disables the feature, so it must be set to another value to take
     * effect. The service is tried only on two ROM types, only when the service exists, and a
     * startService failure returns false.
     */
    public static boolean tryStartInstallService(Context context, int downloadId, File file) {
        DownloadSetting obtain = DownloadSetting.obtain(downloadId);
        if (obtain.optInt(decodeString(360, 384, 3205), 1) == 1) {
            return false;
        }
        if (RomUtils.isRomTypeF() || RomUtils.isRomTypeA()) {
            String servicePackage = decodeString(384, 405, 3575);
            String serviceClass = decodeString(405, 450, 4116);
            if (SystemUtils.checkServiceExists(context, servicePackage, serviceClass)) {
                boolean started;
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(servicePackage, serviceClass));
                // The bundle carries two fixed integers, the file path and the service package;
                // the keys are fixed strings, so they must stay in this form.
                Bundle bundle = new Bundle();
                bundle.putInt(decodeString(450, 456, 9532), 0);
                bundle.putInt(decodeString(456, 460, 2474), 256);
                String path = file.getPath();
                bundle.putString(decodeString(460, 467, 5118), path);
                bundle.putString(decodeString(467, 479, 1465), servicePackage);
                intent.putExtras(bundle);
                try {
                    context.startService(intent);
                    started = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    started = false;
                }
                return started;
            }
        }
        return false;
    }

    /**
     * Rebuilds a task configuration from a stored DownloadInfo and enqueues it as restored. Mobile
     * data is allowed only when neither the record nor forceOnlyWifi asks for Wi-Fi only; silent
     * maps to a background download. Malformed extra or settings JSON becomes null instead of
     * failing.
     */
    public static void startDownloadTask(DownloadInfo downloadInfo, boolean silent, boolean forceOnlyWifi) {
        DownloadTaskConfig taskConfig = new DownloadTaskConfig(DownloadComponentManager.getAppContext(), downloadInfo.getUrl()).setUrl(downloadInfo.getUrl()).setTitle(downloadInfo.getTitle()).setFileName(downloadInfo.getName()).setSavePath(downloadInfo.getSavePath()).setShowNotification(downloadInfo.isShowNotification()).autoInstallWithoutNotification(downloadInfo.isAutoInstallWithoutNotification()).setAllowMobile(!(downloadInfo.isOnlyWifi() || forceOnlyWifi)).setExtras(parseJson(downloadInfo.getExtra())).setMimeType(downloadInfo.getMimeType()).setHeaders(downloadInfo.getExtraHeaders()).restored(true).retryCount(downloadInfo.getRetryCount()).backUpUrlRetryCount(downloadInfo.getBackUpUrlRetryCount()).setUrlList(downloadInfo.getBackUpUrls()).minProgressTimeMsInterval(downloadInfo.getMinProgressTimeMsInterval()).maxProgressCount(downloadInfo.getMaxProgressCount()).setBackgroundDownload(silent).needHttpsToHttpRetry(downloadInfo.isNeedHttpsToHttpRetry()).setPackageName(downloadInfo.getPackageName()).setChecksum(downloadInfo.getMd5()).expectFileLength(downloadInfo.getExpectFileLength()).needDefaultHttpServiceBackUp(downloadInfo.isNeedDefaultHttpServiceBackUp()).needReuseFirstConnection(downloadInfo.isNeedReuseFirstConnection()).needIndependentProcess(downloadInfo.isNeedIndependentProcess()).setEnqueueType(downloadInfo.getEnqueueType()).setForceDownload(downloadInfo.isForce()).headConnectionAvailable(downloadInfo.isHeadConnectionAvailable()).needRetryDelay(downloadInfo.isNeedRetryDelay()).retryDelayTimeArray(downloadInfo.getRetryDelayTimeArray()).downloadSetting(parseJson(downloadInfo.getDownloadSettingString())).iconUrl(downloadInfo.getIconUrl()).setExecutorGroup(downloadInfo.getExecutorGroup()).setAutoInstall(downloadInfo.isAutoInstall());
        AppDownloadManager.getInstance().addDownloadTask(taskConfig);
    }

    /**
     * Does nothing for a null activity or one that is already finishing; exceptions from finish
     * are printed.
     */
    public static void finishActivity(Activity activity) {
        try {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adding 0.5 before truncation rounds to the nearest pixel for positive values. Example: 10dp
     * at density 2.75 gives 27.5 + 0.5 = 28.0, so 28.
     */
    public static int dip2Px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    /**
     * Null for empty or malformed input, so callers receive null rather than an exception.
     */
    private static JSONObject parseJson(String json) {
        JSONObject jSONObject = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                jSONObject = new JSONObject(json);
            } catch (Throwable t) {
            }
        }
        return jSONObject;
    }

    /**
     * Maps download status codes to five values: 0, 2 and 4 for the three explicit codes, 1 for
     * downloading (including status 11), 3 for finished. Anything else gives 0.
     */
    public static int mapStatus(int status) {
        if (status == 0) {
            return 0;
        }
        if (status == -2) {
            return 2;
        }
        if (status == 1) {
            return 4;
        }
        // The explicit checks above run first, so those three codes never reach the DownloadStatus
        // helpers.
        if (DownloadStatus.isDownloading(status) || status == 11) {
            return 1;
        }
        if (DownloadStatus.isDownloadOver(status)) {
            return 3;
        }
        return 0;
    }

    /**
     * A registered install handler gets the first chance; if it returns false or throws, the
     * intent is started directly. Returns 1 when either route succeeds and 0 when startActivity
     * throws.
     */
    public static int startInstallIntent(Context context, Intent intent) {
        try {
            if (AppDownloadManager.getInstance().getInstallAppHandler() != null
                    && AppDownloadManager.getInstance().getInstallAppHandler().installApp(intent)) {
                return 1;
            }
        } catch (Throwable t) {
        }
        try {
            context.startActivity(intent);
            return 1;
        } catch (Throwable t) {
            return 0;
        }
    }

    /**
     * Builds a string of length endIdx minus startIdx by XOR-ing each table entry in that
     * half-open range with key and casting to char. Ranges must lie inside encodedStrings or the
     * read throws ArrayIndexOutOfBoundsException.
     */
    private static String decodeString(int startIdx, int endIdx, int key) {
        char[] chars = new char[endIdx-startIdx];
        for(int i = 0; i < endIdx-startIdx; i++) {
            chars[i] = (char)(encodedStrings[startIdx+i] ^ key);
        }
        return new String(chars);
    }

    /**
     * Strings are stored back to back; each call site's start and end indexes and key select one.
     * Inserting or removing entries shifts every later range, so all dependent index pairs would
     * need updating.
     */
    private static short[] encodedStrings = {4702, 4693, 4688, 4690, 4697, 4637, 4616, 4616, 4616, 4637, 3468, 3467, 3478, 3473,
            3460, 3465, 3465, 3514, 3462, 3460, 3465, 3465, 3463, 3460, 3462, 3470, 3514, 3456, 3479, 3479, 3466, 3479,
            528, 525, 513, 519, 532, 554, 532, 517, 542, 554, 517, 532, 534, 542, 532, 530, 528, 554, 539, 532, 536,
            528, 6359, 6346, 6342, 6336, 6355, 6381, 6355, 6338, 6361, 6381, 6340, 6359, 6336, 6337, 6363, 6365, 6364,
            6381, 6353, 6365, 6358, 6359, 9228, 9233, 9245, 9243, 9224, 9270, 9242, 9216, 9221, 9228, 9223, 9245, 9270,
            9216, 9223, 9242, 9245, 9224, 9221, 9221, 9270, 9242, 9244, 9226, 9226, 9228, 9228, 9229, 5824, 5841, 5841,
            5886, 5832, 5839, 5842, 5845, 5824, 5837, 5837, 5886, 5843, 5828, 5845, 5844, 5843, 5839, 5886, 5843, 5828,
            5842, 5844, 5837, 5845, 1213, 1202, 1208, 1198, 1203, 1205, 1208, 1266, 1205, 1202, 1192, 1209, 1202, 1192,
            1266, 1209, 1188, 1192, 1198, 1213, 1266, 1166, 1177, 1160, 1161, 1166, 1170, 1155, 1166, 1177, 1167, 1161,
            1168, 1160, 3489, 3502, 3492, 3506, 3503, 3497, 3492, 3566, 3497, 3502, 3508, 3493, 3502, 3508, 3566, 3489,
            3491, 3508, 3497, 3503, 3502, 3566, 3478, 3465, 3461, 3479, 8992, 9009, 9009, 9005, 9000, 8994, 8992, 9013,
            9000, 9006, 9007, 9070, 9015, 9007, 8997, 9071, 8992, 9007, 8997, 9011, 9006, 9000, 8997, 9071, 9009, 8992,
            8994, 9002, 8992, 8998, 8996, 9068, 8992, 9011, 8994, 9001, 9000, 9015, 8996, 7125, 7119, 7165, 7116, 7127,
            7157, 7122, 7119, 7112, 7133, 7120, 7120, 7129, 7128, 7068, 7133, 7116, 7127, 7162, 7125, 7120, 7129, 7151,
            7125, 7110, 7129, -7002, 7130, 7125, 7120, 7129, 7154, 7133, 7121, 7129, 7046, 2457, 2520, 2505, 2514, 2559,
            2512, 2517, 2524, 2538, 2512, 2499, 2524, 9843, 9794, 9794, 9846, 9821, 9797, 9820, 9822, 9821, 9811, 9814,
            9831, 9798, 9819, 9822, 9793, 4681, 4678, 3151, 9770, 9767, 9770, 9770, 4430, 9803, 9806, 184, 174, 8634,
            9794, 9807, 9794, 9794, 8561, 8551, 5198, 5195, 1652, 1659, 8519, 8526, 7335, 6655, 6639, 8139, 8128, 8152,
            8129, 8131, 8128, 8142, 8139, 8176, 8139, 8134, 8157, 2483, 2494, 2469, 2440, 2489, 2486, 2490, 2482, 876,
            6601, 6559, 1551, 1550, 1549, 1546, 1566, 1543, 1567, 1605, 1546, 1563, 1536, 252, 252, 5108, 5051, 5034,
            5041, 3303, 3300, 3302, 3310, 3290, 3304, 3308, 3312, 3308, 3290, 3318, 3308, 3305, 3296, 3307, 3313, 3290,
            3308, 3307, 3318, 3313, 3300, 3305, 3305, 3476, 3480, 3482, 3545, 3482, 3486, 3458, 3486, 3545, 3460, 3474,
            3476, 3458, 3461, 3486, 3459, 3470, 3476, 3480, 3461, 3474, 4215, 4219, 4217, 4154, 4217, 4221, 4193, 4221,
            4154, 4209, 4218, 4192, 4209, 4198, 4196, 4198, 4221, 4199, 4209, 4154, 4199, 4209, 4198, 4194, 4221, 4215,
            4209, 4154, 4177, 4218, 4192, 4189, 4218, 4199, 4192, 4213, 4216, 4216, 4167, 4209, 4198, 4194, 4221, 4215,
            4209, 9545, 9551, 9561, 9550, 9589, 9560, 2508, 2502, 2507, 2509, 5023, 5006, 5013, 5038, 5023, 5002, 5014,
            1488, 1495, 1482, 1485, 1496, 1493, 1493, 1500, 1483, 1513, 1490, 1502, 3353, 3358, 3331, 3332, 3345, 3356,
            3356, 3375, 3335, 3353, 3332, 3352, 3375, 3331, 3345, 3357, 3349, 3375, 3334, 3349, 3330, 3331, 3353, 3359,
            3358, 3375, 3347, 3359, 3348, 3349, 6520, 6473, 6473, 6525, 6486, 6478, 6487, 6485, 6486, 6488, 6493, 6508,
            6477, 6480, 6485, 6474, 4927, 4901, 4870, 4919, 4917, 4925, 4919, 4913, 4915, 4888, 4919, 4923, 4915, 4883,
            4903, 4899, 4919, 4922, 4901, 4865, 4927, 4898, 4926, 4887, 4902, 4925, 4982, 4912, 4927, 4922, 4915, 4888,
            4919, 4923, 4915, 4972, 2361, 2424, 2409, 2418, 2399, 2416, 2421, 2428, 2378, 2416, 2403, 2428, -2557, 5348,
            5282, 5293, 5288, 5281, 5265, 5302, 5288, -5154, 7528, 7535, 7538, 7541, 7520, 7533, 7533, 7518, 7522, 7520,
            7533, 7533, 7523, 7520, 7522, 7530, 7518, 7524, 7539, 7539, 7534, 7539, 7477, 7464, 7460, 7458, 7473, 7439,
            7473, 7456, 7483, 7439, 7456, 7473, 7475, 7483, 7473, 7479, 7477, 7439, 7486, 7473, 7485, 7477, 7396, 7417,
            7413, 7411, 7392, 7390, 7392, 7409, 7402, 7390, 7415, 7396, 7411, 7410, 7400, 7406, 7407, 7390, 7394, 7406,
            7397, 7396, 7037, 7034, 7015, 7008, 7029, 7032, 7032, 6987, 7011, 7037, 7008, 7036, 6987, 7015, 7029, 7033,
            7025, 6987, 7010, 7025, 7014, 7015, 7037, 7035, 7034, 6987, 7031, 7035, 7024, 7025, 129, 138, 141, 135, 188,
            130, 147, 147, 7751, 7750, 7773, 7744, 7759, 7744, 7754, 7752, 7773, 7744, 7750, 7751, 7798, 7750, 7769,
            7773, 7798, 7707, 2013, 2010, 1991, 1984, 2005, 2008, 2008, 2027, 1989, 1985, 2001, 1985, 2001, 2027, 2001,
            2010, 2005, 2006, 2008, 2001, 2663, 2678, 2678, 2666, 2671, 2661, 2663, 2674, 2671, 2665, 2664, 2601, 2672,
            2664, 2658, 2600, 2663, 2664, 2658, 2676, 2665, 2671, 2658, 2600, 2678, 2663, 2661, 2669, 2663, 2657, 2659,
            2603, 2663, 2676, 2661, 2670, 2671, 2672, 2659, 6608, 6598, 1120, 1125, 4603, 4596, 4082, 4091, 1701, 8049,
            8033, 8807, 8807, 8807, 8807, 8807, 8807, 4251, 4240, 4249, 4246, 4246, 4253, 4244, 4263, 4249, 4232, 4232,
            4252, 4247, 4239, 4246, 4244, 4247, 4249, 4252, 4253, 4234, 8342, 8343, 8332, 8337, 8350, 8337, 8347, 8345,
            8332, 8337, 8343, 8342, 2114, 2137, 2175, 2133, 2131, 2117, 2130, 4201, 4214, 4218, 4200, 4160, 4205, 4218,
            4204, 4202, 4211, 4203, 8659, 8644, 8640, 8653, 8702, 8657, 8640, 8642, 8650, 8640, 8646, 8644, 8702, 8655,
            8640, 8652, 8644, 1786, 1789, 1760, 1767, 1778, 1791, 1791, 1740, 1765, 1786, 1782, 1764, 1740, 1761, 1782,
            1760, 1766, 1791, 1767, 1738, 1729, 1734, 1740, 1783, 1737, 1752, 1752, 6552, 6540, 6541, 6550, 6566, 6544,
            6551, 6538, 6541, 6552, 6549, 6549, 6566, 6542, 6544, 6541, 6545, 6566, 6551, 6550, 6541, 6544, 6559, 6544,
            6554, 6552, 6541, 6544, 6550, 6551, 10803, 10786, 10786, 10814, 10811, 10801, 10803, 10790, 10811, 10813,
            10812, 10877, 10788, 10812, 10806, 10876, 10803, 10812, 10806, 10784, 10813, 10811, 10806, 10876, 10786,
            10803, 10801, 10809, 10803, 10805, 10807, 10879, 10803, 10784, 10801, 10810, 10811, 10788, 10807, 11484,
            11469, 11469, 11473, 11476, 11486, 11484, 11465, 11476, 11474, 11475, 11410, 11465, 11465, 11469, 11484,
            11465, 11486, 11477, 3931, 3914, 3914, 3926, 3923, 3929, 3931, 3918, 3923, 3925, 3924, 3861, 3916, 3924,
            3934, 3860, 3931, 3924, 3934, 3912, 3925, 3923, 3934, 3860, 3914, 3931, 3929, 3921, 3931, 3933, 3935, 3863,
            3931, 3912, 3929, 3922, 3923, 3916, 3935};

    /**
     * Optionally cancels the download's notification, then routes to InstallTaskManager or to
     * installOrOpen based on a per-download setting. The returned code comes from whichever route
     * runs.
     */
    private static int installDownload(Context context, int downloadId, boolean needOpen) {
        int i = 0;
        // The notification is cancelled before installing only when this setting equals exactly 1.
        int cancelNotificationFlag = DownloadSetting.obtain(downloadId).optInt(decodeString(687, 705, 7721));
        if (cancelNotificationFlag == 1) {
            DownloadNotificationManager.getInstance().cancelNotification(downloadId);
        }
        formatSize(InstallTaskManager.getInstance().getTotalSize());
        DownloadSetting obtain = DownloadSetting.obtain(downloadId);
        // A value of 1 sends the install through InstallTaskManager; any other value, including
        // the default 0, uses installOrOpen.
        if (obtain.optInt(decodeString(705, 725, 1972), 0) == 1) {
            i = 1;
        }
        if (i != 0) {
            return InstallTaskManager.getInstance().install(context, downloadId, needOpen);
        }
        return installOrOpen(context, downloadId, needOpen);
    }

    // The host may defer installation; the result only changes if it proceeds right away.
    public static int installWithHandler(final Context context, final int downloadId, final boolean needOpen) {
        InstallerHost installerHost = AppDownloadManager.getInstance().getInstallerHost();
        if (installerHost == null) {
            return installDownload(context, downloadId, needOpen);
        }
        final DownloadInfo downloadInfo = Downloader.getInstance(context).getDownloadInfo(downloadId);
        // Reset before handing off, so a host that does not call proceed yields 1. Because the
        // field is static, overlapping calls share it.
        pendingResult = 1;
        installerHost.beforeInstall(downloadInfo, new InstallCallback() {
            @Override
            public void proceed() {
                // A proceed that runs later still performs the install, but its code only lands in
                // the static field and is not returned to this caller.
                pendingResult = installDownload(context, downloadId, needOpen);
            }
        });
        return pendingResult;
    }

    /**
     * Returns 1 once the install is scheduled on an IO thread, not when it completes; the real
     * result is sent later through reportInstallEvent. A missing record, a different MIME type, an
     * empty path or name, or a missing file returns 2 at once.
     */
    public static int installOrOpen(final Context context, final int downloadId, final boolean needOpen) {
        final DownloadInfo downloadInfo = Downloader.getInstance(context).getDownloadInfo(downloadId);
        if (downloadInfo != null) {
            String mimeType = downloadInfo.getMimeType();
            if (decodeString(725, 764, 2566).equals(mimeType) && !TextUtils.isEmpty(downloadInfo.getSavePath())
                    && !TextUtils.isEmpty(downloadInfo.getName())) {
                final File file = new File(downloadInfo.getSavePath(), downloadInfo.getName());
                if (file.exists()) {
                    DownloadComponentManager.submitIOTask(new Runnable() {
                        @Override
                        public void run() {
                            AppDownloadManager.getInstance().onInstallStart();
                            // Runs off the caller's thread because installApkFile may block on an
                            // external process and APK parsing.
                            int installResult = AppInstallHelper.installApkFile(context, downloadId, needOpen, downloadInfo, file);
                            // The installer listener is told only when installApkFile reports 1.
                            if (installResult == 1 && AppDownloadManager.getInstance().getOpenInstallerListener() != null) {
                                AppDownloadManager.getInstance().getOpenInstallerListener().onOpenInstaller(downloadInfo, null);
                            }
                            AppInstallHelper.reportInstallEvent(downloadInfo, needOpen, installResult);
                        }
                    });
                    return 1;
                }
            }
        }
        // Reports result 2; with a null DownloadInfo, reportInstallEvent sends nothing.
        reportInstallEvent(downloadInfo, needOpen, 2);
        return 2;
    }

    /**
     * Creates one silent channel without a badge on first use and returns its fixed id even when
     * creation throws. Callers must be on API 26 or higher, because NotificationChannel exists
     * only from that level.
     */
    @TargetApi(26)
    public static String ensureNotificationChannel(Context context) {
        String channelId = decodeString(775, 781, 8790);
        try {
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel(channelId, decodeString(781, 802, 4344), 3);
                notificationChannel.setSound(null, null);
                notificationChannel.setShowBadge(false);
                ((NotificationManager) context.getSystemService(decodeString(802, 814, 8440))).createNotificationChannel(notificationChannel);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return channelId;
    }
}
