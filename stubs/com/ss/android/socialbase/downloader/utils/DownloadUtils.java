// Stand-in for the ad SDK's download-engine helpers (not in the first commit).
package com.ss.android.socialbase.downloader.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Process;
import android.text.TextUtils;

import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.io.Closeable;
import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

public class DownloadUtils {
    public static boolean getBoolean(Object value, boolean fallback) {
        return value instanceof Boolean ? (Boolean) value : fallback;
    }

    public static int getInt(Object value, int fallback) {
        return value instanceof Integer ? (Integer) value : fallback;
    }

    public static String getString(Object value, String fallback) {
        return value instanceof String ? (String) value : fallback;
    }

    public static void safeClose(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return null;
        }
    }

    public static String getDownloadPath() {
        Context context = DownloadComponentManager.getAppContext();
        File dir = context.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS);
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }

    public static boolean isNetworkConnected(Context context) {
        return getCapabilities(context) != null;
    }

    public static boolean isWifi(Context context) {
        NetworkCapabilities capabilities = getCapabilities(context);
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    /** Online, but not on Wi-Fi. */
    public static boolean isNoWifiAndInNet() {
        Context context = DownloadComponentManager.getAppContext();
        return isNetworkConnected(context) && !isWifi(context);
    }

    /** A failure to reach or hear from the server. */
    public static boolean isNetworkError(BaseException e) {
        Throwable cause = e == null ? null : e.getCause();
        return cause instanceof java.net.SocketException || cause instanceof java.net.UnknownHostException
                || cause instanceof java.net.SocketTimeoutException;
    }

    /** A write that failed because the disk is full. */
    public static boolean isInsufficientSpaceError(BaseException e) {
        Throwable cause = e == null ? null : e.getCause();
        return cause instanceof java.io.IOException && String.valueOf(cause.getMessage()).contains("ENOSPC");
    }

    /** A network failure of a Wi-Fi-only task while off Wi-Fi. */
    public static boolean isWaitWifiAndInNet(BaseException e, DownloadInfo info) {
        return isNetworkError(e) && info != null && info.isOnlyWifi() && isNoWifiAndInNet();
    }

    public static boolean isFileDownloaded(DownloadInfo info) {
        return info != null && info.getStatus() == -3 && info.getTargetFilePath() != null && new File(info.getTargetFilePath()).exists();
    }

    public static boolean isDownloadSuccessAndFileNotExist(int status, String savePath, String name) {
        return status == -3 && !(savePath != null && name != null && new File(savePath, name).exists());
    }

    /** Whether the named process is this one. */
    public static boolean isProcessNameSame(String processName) {
        if (TextUtils.isEmpty(processName)) {
            return true;
        }
        Context context = DownloadComponentManager.getAppContext();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.pid == Process.myPid()) {
                    return processName.equals(process.processName);
                }
            }
        }
        return processName.equals(context.getPackageName());
    }

    /** The stand-in engine never moves a task's files elsewhere, so there is no copy to clear. */
    public static void clearAntiHijackDir(DownloadInfo info) {
    }

    private static NetworkCapabilities getCapabilities(Context context) {
        ConnectivityManager manager = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getNetworkCapabilities(manager.getActiveNetwork());
    }
}
