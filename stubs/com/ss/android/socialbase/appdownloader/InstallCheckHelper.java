// Stand-in for the ad SDK's unknown-sources check (not in the first commit): when the app may not
// install packages, the system screen for allowing it is opened first; the prompt's answers are
// passed to the engine's event hook.
package com.ss.android.socialbase.appdownloader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import org.json.JSONObject;

public class InstallCheckHelper {
    /** Whether this app may install packages. */
    public static boolean isEnabled(Context context) {
        return Build.VERSION.SDK_INT < 26 || context.getPackageManager().canRequestPackageInstalls();
    }

    /** Opens the allow-installs screen instead of the installer when installs are not allowed. */
    public static boolean interceptInstall(Context context, DownloadInfo info, Intent installIntent, boolean needOpen) {
        if (isEnabled(context)) {
            return false;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean tryJump(Activity activity, Intent intent, int downloadId, JSONObject params) {
        if (intent == null) {
            return false;
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void startIntent(Activity activity, Intent intent, boolean newTask) {
        if (intent == null) {
            return;
        }
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onJumpSucceeded(int downloadId, JSONObject params) {
        DownloadComponentManager.getEventListener().onEvent(downloadId, "unknown_source_jump", params);
    }

    public static void onConfirmClicked(int downloadId, JSONObject params) {
        DownloadComponentManager.getEventListener().onEvent(downloadId, "unknown_source_confirm", params);
    }

    public static void onCancelClicked(int downloadId, JSONObject params) {
        DownloadComponentManager.getEventListener().onEvent(downloadId, "unknown_source_cancel", params);
    }
}
