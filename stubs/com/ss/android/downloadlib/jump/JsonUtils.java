// Stand-in for the ad SDK's JSON, package and intent helpers (not in the first commit).
package com.ss.android.downloadlib.jump;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;

import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.addownload.AdDownloadHost;
import com.ss.android.downloadlib.addownload.model.VersionInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    public static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void putSafely(JSONObject json, String key, Object value) {
        if (json != null && key != null) {
            put(json, key, value);
        }
    }

    public static long getLong(JSONObject json, String key) {
        return optLong(json, key);
    }

    /** A long written as a number or as a numeric string; 0 when absent or not a number. */
    public static long optLong(JSONObject json, String key) {
        if (json == null) {
            return 0;
        }
        Object value = json.opt(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? 0 : Long.parseLong(value.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Copies every key of from into into, and returns into. */
    public static JSONObject merge(JSONObject from, JSONObject into) {
        if (from != null && into != null) {
            Iterator<String> keys = from.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                put(into, key, from.opt(key));
            }
        }
        return into;
    }

    public static JSONObject mergeAll(JSONObject base, JSONObject extra) {
        return merge(extra, base == null ? new JSONObject() : base);
    }

    public static JSONObject copy(JSONObject json) {
        return merge(json, new JSONObject());
    }

    public static JSONObject toJsonObject(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    public static HashMap<String, String> toMap(JSONObject json) {
        HashMap<String, String> map = new HashMap<>();
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.optString(key));
            }
        }
        return map;
    }

    public static boolean isValid(String logExtra) {
        return toJsonObject(logExtra) != null;
    }

    @SafeVarargs
    public static <T> T firstNonNull(T... values) {
        for (T value : values) {
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    public static String firstNonEmpty(String[] values) {
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return null;
    }

    public static String firstNotEmpty(String[] values) {
        return firstNonEmpty(values);
    }

    public static String join(String[] values) {
        return firstNonEmpty(values);
    }

    /** The first text, or the fallback when it is empty. */
    public static String join(String value, String fallback) {
        return TextUtils.isEmpty(value) ? fallback : value;
    }

    /** The two texts joined by the separator; the second alone when the first is empty. */
    public static String join(String first, String second, String separator) {
        if (TextUtils.isEmpty(first)) {
            return second;
        }
        return TextUtils.isEmpty(second) ? first : first + separator + second;
    }

    public static long getTime(int offset) {
        return System.currentTimeMillis() + offset;
    }

    public static String formatBytes(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        if (bytes < 1024 * 1024) {
            return String.format(java.util.Locale.US, "%.1fKB", bytes / 1024.0);
        }
        if (bytes < 1024L * 1024 * 1024) {
            return String.format(java.util.Locale.US, "%.1fMB", bytes / 1024.0 / 1024);
        }
        return String.format(java.util.Locale.US, "%.1fGB", bytes / 1024.0 / 1024 / 1024);
    }

    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int dip2Px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static boolean isHighSdkVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isInstalled(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return isInstalled(context, packageName);
    }

    public static boolean isInstalled(DownloadAdInfo adInfo) {
        return adInfo != null && isInstalled(AdDownloadHost.getContext(), adInfo.getPackageName());
    }

    /** Whether the package has a running process. */
    public static boolean isPackageOpened(String packageName) {
        ActivityManager manager = (ActivityManager) AdDownloadHost.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null && packageName != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (packageName.equals(process.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getVersionName(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info == null ? null : info.versionName;
    }

    public static String getAppVersionName(Context context, String packageName) {
        return getVersionName(context, packageName);
    }

    public static int getVersionCode(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info == null ? 0 : info.versionCode;
    }

    public static int getAppVersionCode(Context context, String packageName) {
        return getVersionCode(context, packageName);
    }

    /** Compares dotted versions part by part; a missing part counts as 0. */
    public static int compareVersion(String first, String second) {
        String[] a = first == null ? new String[0] : first.split("\\.");
        String[] b = second == null ? new String[0] : second.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parseInt(a[i]) : 0;
            int y = i < b.length ? parseInt(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    /** Whether the package is installed in the model's version or newer. */
    public static VersionInfo checkVersion(String packageName, int versionCode, String versionName) {
        PackageInfo info = getPackageInfo(AdDownloadHost.getContext(), packageName);
        if (info == null) {
            return new VersionInfo(false, 0);
        }
        boolean newEnough = versionCode > 0 ? info.versionCode >= versionCode : compareVersion(info.versionName, versionName) >= 0;
        return new VersionInfo(newEnough, info.versionCode);
    }

    public static Drawable getAppIcon(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (Exception e) {
            return null;
        }
    }

    public static Intent getLaunchIntent(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /** A view intent for the link, else the launch intent of the package it names; null when neither opens. */
    public static Intent buildOpenIntent(Context context, String link) {
        if (TextUtils.isEmpty(link)) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        return canHandle(context, intent) ? intent : getLaunchIntent(context, link);
    }

    public static boolean canHandle(Context context, Intent intent) {
        return context != null && !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static boolean hasActivity(Context context, Intent intent) {
        return canHandle(context, intent);
    }

    public static boolean tryStartActivity(Context context, Intent intent) {
        try {
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Brings this app's task to the front. */
    public static void bringAppToFront() {
        Context context = AdDownloadHost.getContext();
        Intent intent = getLaunchIntent(context, context.getPackageName());
        if (intent != null) {
            tryStartActivity(context, intent);
        }
    }

    /** A model with a deep link can be opened instead of downloaded. */
    public static boolean canHandleModel(DownloadModel model) {
        return model != null && model.getDeepLink() != null && !TextUtils.isEmpty(model.getDeepLink().getOpenUrl());
    }

    /** A notice about an installed app is not needed. */
    public static boolean shouldSkipForAd(DownloadAdInfo adInfo) {
        return isInstalled(adInfo);
    }

    /** Without an extra value there is nothing to notify about. */
    public static boolean shouldSkipForValue(long extraValue) {
        return extraValue <= 0;
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
