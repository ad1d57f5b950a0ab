/*
 * Listens for system broadcasts and reacts by action. Two actions start DownloadHandlerService
 * with that action after a two-second scheduled delay, one of them only while the install handler
 * is absent or enabled. Two further actions trigger a background pass that treats the intent data
 * as an installed package. That pass tells the download callback and finds the first successful
 * download belonging to that package. It then fires its notification event, refreshes its
 * notification and optionally tells ActivityRegistry. Finally it clears the redirected save
 * directory one second later.
 */
package com.ss.android.socialbase.appdownloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ss.android.socialbase.appdownloader.depend.DownloadCallback;
import com.ss.android.socialbase.appdownloader.depend.InstallHandler;
import com.ss.android.socialbase.downloader.depend.IDownloadNotificationEventListener;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.logger.Logger;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.notification.AbsNotificationItem;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationManager;
import com.ss.android.socialbase.downloader.setting.DownloadSetting;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class DownloadReceiver extends BroadcastReceiver {
    /**
     * Code table for decode(); action names and log texts are slices of it, so keep offsets
     * unchanged when editing.
     */
    private static short[] ENCODED_STRINGS = {27232, 27247, 27237, 27251, 27246, 27240, 27237, 27183, 27240, 27247,
            27253, 27236, 27247, 27253, 27183, 27232, 27234, 27253, 27240, 27246, 27247, 27183, 27203, 27214, 27214,
            27221, 27230, 27202, 27214, 27212, 27217, 27213, 27204, 27221, 27204, 27205, 32110, 32089, 32095, 32089,
            32085, 32074, 32089, 32088, 32028, 32094, 32078, 32083, 32093, 32088, 32095, 32093, 32079, 32072, 32028,
            32085, 32082, 32072, 32089, 32082, 32072, 32028, 32090, 32083, 32078, 32028, 32093, 32082, 32088, 32078,
            32083, 32085, 32088, 32018, 32085, 32082, 32072, 32089, 32082, 32072, 32018, 32093, 32095, 32072, 32085,
            32083, 32082, 32018, 32126, 32115, 32115, 32104, 32099, 32127, 32115, 32113, 32108, 32112, 32121, 32104,
            32121, 32120, 26424, 26423, 26429, 26411, 26422, 26416, 26429, 26487, 26416, 26423, 26413, 26428, 26423,
            26413, 26487, 26424, 26426, 26413, 26416, 26422, 26423, 26487, 26388, 26396, 26397, 26384, 26392, 26374,
            26388, 26390, 26380, 26391, 26381, 26396, 26397, 27492, 27475, 27477, 27475, 27487, 27456, 27475, 27474,
            27414, 27476, 27460, 27481, 27479, 27474, 27477, 27479, 27461, 27458, 27414, 27487, 27480, 27458, 27475,
            27480, 27458, 27414, 27472, 27481, 27460, 27414, 27479, 27480, 27474, 27460, 27481, 27487, 27474, 27416,
            27487, 27480, 27458, 27475, 27480, 27458, 27416, 27479, 27477, 27458, 27487, 27481, 27480, 27416, 27515,
            27507, 27506, 27519, 27511, 27497, 27515, 27513, 27491, 27512, 27490, 27507, 27506, 30505, 30502, 30508,
            30522, 30503, 30497, 30508, 30566, 30497, 30502, 30524, 30509, 30502, 30524, 30566, 30505, 30507, 30524,
            30497, 30503, 30502, 30566, 30488, 30473, 30475, 30467, 30473, 30479, 30477, 30487, 30473, 30476, 30476,
            30477, 30476, 29508, 29515, 29505, 29527, 29514, 29516, 29505, 29451, 29516, 29515, 29521, 29504, 29515,
            29521, 29451, 29508, 29510, 29521, 29516, 29514, 29515, 29451, 29557, 29540, 29542, 29550, 29540, 29538,
            29536, 29562, 29559, 29536, 29557, 29545, 29540, 29542, 29536, 29537};

    private static final String TAG = DownloadReceiver.class.getSimpleName();
    /**
     * Bound to the main looper, so the one-second delay before cleanup is timed there while the
     * cleanup itself is handed back to the CPU executor.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Null context or intent, or an empty action, ends the broadcast with no effect.
        if (context == null || intent == null) {
            return;
        }

        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        // A null factory counts as enabled, so the first action is handled by default and skipped
        // only when a factory reports itself disabled.
        final InstallHandler dialogFactory = AppDownloadManager.getInstance().getDialogFactory();
        if (action.equals(decode(0, 36, 27137)) && (dialogFactory == null || dialogFactory.isEnabled())) {
            if (Logger.debug()) {
                Logger.v(TAG, decode(36, 102, 32060));
            }
            startDownloadHandlerService(context, action);
        } else if (action.equals(decode(102, 137, 26457))) {
            if (Logger.debug()) {
                Logger.v(TAG, decode(137, 202, 27446));
            }
            startDownloadHandlerService(context, action);
        } else if (action.equals(decode(202, 237, 30536)) || action.equals(decode(237, 275, 29477))) {
            DownloadComponentManager.getCPUThreadExecutor().execute(new Runnable() {
                // Separate code table used only by this runnable's own decode(), for the mime type
                // filter and the setting key.
                private short[] encodedStrings = {-16864, -16847, -16847, -16851, -16856, -16862, -16864, -16843,
                        -16856, -16850, -16849, -16786, -16841, -16849, -16859, -16785, -16864, -16849, -16859,
                        -16845, -16850, -16856, -16859, -16785, -16847, -16864, -16862, -16854, -16864, -16858,
                        -16860, -16788, -16864, -16845, -16862, -16855, -16856, -16841, -16860, -17372, -17373,
                        -17346, -17351, -17364, -17375, -17375, -17390, -17348, -17352, -17368, -17352, -17368,
                        -17390, -17368, -17373, -17364, -17361, -17375, -17368};

                @Override
                public void run() {
                    // Without data there is no package name, so nothing is notified or cleaned.
                    Uri data = intent.getData();
                    if (data == null) {
                        return;
                    }
                    // For a package URI the scheme-specific part is the bare package name, which
                    // is what the callback and the match below expect.
                    final String packageName = data.getSchemeSpecificPart();
                    DownloadCallback dialogDownloadListener = AppDownloadManager.getInstance().getDownloadCallback();
                    if (dialogDownloadListener != null) {
                        dialogDownloadListener.onPackageInstalled(context, packageName);
                    }
                    // Only successful downloads of one decoded mime type are checked; a null list
                    // ends the pass after the callback has already run.
                    List<DownloadInfo> downloadedInfos = Downloader.getInstance(context).getSuccessedDownloadInfosWithMimeType(decode(0, 39, -16831));
                    if (downloadedInfos == null) {
                        return;
                    }
                    for (final DownloadInfo downloadInfo : downloadedInfos) {
                        // Null entries are skipped; the first download that AppInstallHelper ties
                        // to the package is processed.
                        if (downloadInfo != null && AppInstallHelper.isInstalledPackage(downloadInfo, packageName)) {
                            IDownloadNotificationEventListener listener = Downloader.getInstance(context).getDownloadNotificationEventListener(downloadInfo.getId());
                            // The listener is invoked only when it was registered for the current
                            // process name, so other processes' listeners are not called from
                            // here.
                            if (listener != null && DownloadUtils.isProcessNameSame(listener.getNotifyProcessName())) {
                                // 9 is the event code passed for this installed-package event,
                                // with the package name and an empty string as extras.
                                listener.onNotificationEvent(9, downloadInfo, packageName, "");
                            }
                            AbsNotificationItem item = DownloadNotificationManager.getInstance().getNotificationItem(downloadInfo.getId());
                            if (item != null) {
                                // Passing null with false refreshes the existing notification item
                                // instead of replacing it.
                                item.updateNotification(null, false);
                            }
                            // The per-download setting defaults to 0, so ActivityRegistry is told
                            // only when the setting is exactly 1.
                            boolean shouldNotifyInstalled = DownloadSetting.obtain(downloadInfo.getId()).optInt(decode(39, 59, -17331), 0) == 1;
                            if (shouldNotifyInstalled) {
                                ActivityRegistry.getInstance().notifyInstalled(downloadInfo, packageName);
                            }
                            //延时一秒再清除反劫持目录
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The handler runs on the main thread, so the directory
                                    // removal is moved back onto the CPU executor to keep file
                                    // work off it.
                                    DownloadComponentManager.getCPUThreadExecutor().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // Only downloads whose save path was redirected have
                                                // a directory to clear; any failure is printed and
                                                // ignored.
                                                if (downloadInfo.isSavePathRedirected()) {
                                                    DownloadUtils.clearAntiHijackDir(downloadInfo);
                                                }
                                            } catch (Throwable e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }, 1000);
                            // Stops after the first match, so at most one download per broadcast
                            // is updated and cleaned.
                            break;
                        }
                    }
                }

                // Decodes a string from this runnable's XOR-encoded table.
                private String decode(int start, int end, int key) {
                    // Same XOR scheme as the outer decode(), but reads this runnable's own table.
                    char[] chars = new char[end - start];
                    for (int index = 0; index < end - start; index++) {
                        chars[index] = (char) (encodedStrings[start + index] ^ key);
                    }
                    return new String(chars);
                }
            });

        }

    }

    /**
     * Starts DownloadHandlerService carrying the received action, two seconds after the broadcast.
     */
    private void startDownloadHandlerService(final Context context, final String action) {
        // When auto-refresh of unfinished tasks is off, neither handled action has any effect.
        if (!DownloadComponentManager.needAutoRefreshUnSuccessTask()) {
            return;
        }
        // The start runs on the scheduled pool after 2000 ms, not inside onReceive.
        DownloadComponentManager.submitScheduleTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // startService can throw, for example when the app may not start services; the
                    // error is printed and that start is dropped.
                    Intent handlerIntent = new Intent(context, DownloadHandlerService.class);
                    handlerIntent.setAction(action);
                    context.startService(handlerIntent);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }, 2000, TimeUnit.MILLISECONDS);
    }

    // Decodes a string from the XOR-encoded table.
    private static String decode(int start, int end, int key) {
        // Builds end - start chars, each table entry XORed with key; a slice outside the table
        // throws.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED_STRINGS[start + index] ^ key);
        }
        return new String(chars);
    }
}
