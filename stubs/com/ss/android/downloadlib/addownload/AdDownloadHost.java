// Stand-in for the ad SDK's host facade (not in the first commit): the SDK sets its context,
// settings and event sink here and the download module reads them. The other services act as a
// device with no network and no extra hooks would: requests fail, hooks do nothing, dialogs and
// messages are shown with the platform's own widgets, events are kept in a list, and the optional
// services (preconnect host, switches, download checker, file handler) are absent.
package com.ss.android.downloadlib.addownload;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.ss.android.download.api.config.DialogFactory;
import com.ss.android.download.api.config.DownloadFileHandler;
import com.ss.android.download.api.config.NetworkCallback;
import com.ss.android.download.api.config.NetworkClient;
import com.ss.android.download.api.config.PermissionCallback;
import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.download.api.model.DownloadAlertDialogInfo;
import com.ss.android.download.api.model.DownloadEventModel;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AdDownloadHost {
    private static final String TAG = "AdDownloadHost";
    private static Context context;
    private static JSONObject settings = new JSONObject();
    private static WeakReference<Activity> currentActivity;
    private static final AppInfo appInfo = new AppInfo();
    private static final PermissionChecker permissionChecker = new DefaultPermissionChecker();
    private static final DialogFactory dialogFactory = new DefaultDialogFactory();
    private static final DownloadUi downloadUi = new DefaultDownloadUi();
    private static final NetworkClient networkClient = new OfflineNetworkClient();
    private static EventDownloader downloader = new EventRecorder();
    private static final DownloadEventListener downloadEventListener = (info, e, type) -> {
    };
    private static final Monitor monitor = new LogMonitor();
    private static final AdConfig adConfig = new AdConfig() {
    };
    private static final DownloadConfig downloadConfig = new DownloadConfig() {
    };
    private static final ItemClickHandler itemClickHandler = (ctx, model, controller, eventConfig) -> {
    };
    private static final DataEncoder dataEncoder = (data, length) -> java.util.Arrays.copyOf(data, length);

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }

    public static JSONObject getSettings() {
        return settings;
    }

    public static void setSettings(JSONObject json) {
        settings = json == null ? new JSONObject() : json;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public static Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    public static AppInfo getAppInfo() {
        return appInfo;
    }


    public static PermissionChecker getPermissionChecker() {
        return permissionChecker;
    }


    public static DialogFactory getDialogFactory() {
        return dialogFactory;
    }


    public static DownloadUi getDownloadUi() {
        return downloadUi;
    }


    public static NetworkClient getNetworkClient() {
        return networkClient;
    }


    public static EventDownloader getDownloader() {
        return downloader;
    }

    public static void setDownloader(EventDownloader eventDownloader) {
        downloader = eventDownloader;
    }

    public static DownloadEventListener getDownloadEventListener() {
        return downloadEventListener;
    }

    public static Monitor getMonitor() {
        return monitor;
    }


    public static AdConfig getAdConfig() {
        return adConfig;
    }


    public static DownloadConfig getDownloadConfig() {
        return downloadConfig;
    }


    public static ItemClickHandler getItemClickHandler() {
        return itemClickHandler;
    }

    public static DataEncoder getDataEncoder() {
        return dataEncoder;
    }

    public static PreconnectHost getPreconnectHost() {
        return null;
    }

    public static Switch getDelegateChecker() {
        return null;
    }

    public static Switch getInstallGuideConfig() {
        return null;
    }

    public static Switch getAdEventListener() {
        return null;
    }

    public static DownloadChecker getDownloadChecker() {
        return null;
    }

    public static DownloadFileHandler getDownloadFileHandler() {
        return null;
    }

    public static class AppInfo {
        public String appId;
        public String name;
    }

    public interface PermissionChecker {
        void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback);

        void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
    }

    public interface DownloadUi {
        void showMessage(int type, Context context, DownloadModel model, String message, Object icon, int duration);
    }

    public interface EventDownloader {
        void submitModel(DownloadEventModel model);

        void submitAdModel(DownloadEventModel model);
    }

    public interface DownloadEventListener {
        void onDownloadEvent(DownloadInfo info, BaseException e, int type);
    }

    public interface Monitor {
        void monitorException(Throwable e, String message);

        void reportException(Throwable e, String message);
    }

    public interface AdConfig {
        default void onAppOpened(Context context, Integer downloadId, Integer scene, JSONObject extra, Long adId, int source) {
        }

        default void onAppOpenedWithModel(Context context, DownloadModel model, DownloadController controller, DownloadEventConfig eventConfig, String packageName, int source) {
        }
    }

    public interface DownloadConfig {
        default void openApp(Context context, int downloadId, int scene, JSONObject extra, long adId, String label) {
        }

        default void openAppWithModel(Context context, DownloadModel model, DownloadController controller, DownloadEventConfig eventConfig, String packageName, String url) {
        }
    }

    public interface ItemClickHandler {
        void handleItemClick(Context context, DownloadModel model, DownloadController controller, DownloadEventConfig eventConfig);
    }

    public interface DataEncoder {
        byte[] encode(byte[] data, int length);
    }

    public interface PreconnectHost {
        long getTimeout();

        boolean isAvailable();

        void notifyStart(long adId);

        boolean preconnect(int id, String url, boolean sync, long timeout);

        void reset();

        void wakeUp();
    }

    public interface Switch {
        boolean isEnabled();
    }

    public interface DownloadChecker {
        boolean check(boolean flag);
    }

    /** Keeps every event handed to it, in order. */
    public static class EventRecorder implements EventDownloader {
        public final List<DownloadEventModel> events = new ArrayList<>();

        @Override
        public void submitModel(DownloadEventModel model) {
            events.add(model);
        }

        @Override
        public void submitAdModel(DownloadEventModel model) {
            events.add(model);
        }
    }

    /** Asks the platform for the permissions and answers the callback when the result comes. */
    private static class DefaultPermissionChecker implements PermissionChecker {
        private final Map<Integer, PermissionCallback> pending = new java.util.HashMap<>();
        private int nextCode = 1;

        @Override
        public void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
            int code = nextCode++;
            pending.put(code, callback);
            ActivityCompat.requestPermissions(activity, permissions, code);
        }

        @Override
        public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
            PermissionCallback callback = pending.remove(requestCode);
            if (callback == null) {
                return;
            }
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    callback.onDenied(permissions[i]);
                    return;
                }
            }
            callback.onGranted();
        }
    }

    /** Shows the described dialog as a platform alert dialog. */
    private static class DefaultDialogFactory implements DialogFactory {
        @Override
        public Dialog showDialog(final DownloadAlertDialogInfo info) {
            final DownloadAlertDialogInfo.OnDialogClickListener listener = info.clickListener;
            AlertDialog.Builder builder = new AlertDialog.Builder(info.context)
                    .setTitle(info.title)
                    .setMessage(info.message)
                    .setIcon(info.icon)
                    .setCancelable(info.cancelable);
            if (info.positiveText != null) {
                builder.setPositiveButton(info.positiveText, (dialog, which) -> {
                    if (listener != null) {
                        listener.onPositiveClick(dialog);
                    }
                });
            }
            if (info.negativeText != null) {
                builder.setNegativeButton(info.negativeText, (dialog, which) -> {
                    if (listener != null) {
                        listener.onNegativeClick(dialog);
                    }
                });
            }
            builder.setOnCancelListener(dialog -> {
                if (listener != null) {
                    listener.onCancel(dialog);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            return dialog;
        }
    }

    private static class DefaultDownloadUi implements DownloadUi {
        @Override
        public void showMessage(int type, Context context, DownloadModel model, String message, Object icon, int duration) {
            if (context != null && message != null) {
                Toast.makeText(context, message, duration == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
            }
        }
    }

    /** A device without network: every request fails. */
    private static class OfflineNetworkClient implements NetworkClient {
        @Override
        public void request(String method, String url, Map<String, Object> params, NetworkCallback callback) {
            callback.onError(new IOException("no network"));
        }

        @Override
        public void post(String url, byte[] data, String contentType, int flags, NetworkCallback callback) {
            callback.onError(new IOException("no network"));
        }
    }

    private static class LogMonitor implements Monitor {
        @Override
        public void monitorException(Throwable e, String message) {
            Log.w(TAG, message, e);
        }

        @Override
        public void reportException(Throwable e, String message) {
            Log.w(TAG, message, e);
        }
    }
}
