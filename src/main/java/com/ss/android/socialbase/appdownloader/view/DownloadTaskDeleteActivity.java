/*
 * A transparent activity that asks the user to confirm deleting one download, chosen by an int
 * extra in its intent. onResume takes the latest intent and builds the dialog at most once through
 * showDeleteDialog. It then shows the dialog, or finishes when none could be built. Normally the
 * positive button deletes the task through deleteTask. When a per-download setting, the network
 * state and unfinished progress all match, the labels and message change: positive pauses the task
 * as Wi-Fi-only and resumes it, and negative deletes it. Every button and a cancel finish the
 * activity.
 */
package com.ss.android.socialbase.appdownloader.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.ss.android.socialbase.appdownloader.AppDownloadManager;
import com.ss.android.socialbase.appdownloader.ResourceHelper;
import com.ss.android.socialbase.appdownloader.dialog.DefaultDialogBuilder;
import com.ss.android.socialbase.appdownloader.depend.AlertHandle;
import com.ss.android.socialbase.appdownloader.depend.DialogBuilder;
import com.ss.android.socialbase.appdownloader.depend.InstallHandler;
import com.ss.android.socialbase.appdownloader.depend.DownloadCallback;
import com.ss.android.socialbase.downloader.depend.IDownloadNotificationEventListener;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.setting.DownloadSetting;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

public class DownloadTaskDeleteActivity extends Activity {

    /**
     * Set once by showDeleteDialog and never cleared, so a later intent reuses the dialog already
     * built.
     */
    private AlertHandle dialogHandle;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Alpha 0 leaves only the dialog visible over the previous screen.
        makeTransparent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this, getIntent in onResume would still return the first intent.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        intent = getIntent();

        showDeleteDialog();

        // A handle that exists and is already showing is left alone.
        if (dialogHandle != null && !dialogHandle.isShowing()) {
            dialogHandle.show();
        } else if (dialogHandle == null) {
            finish();
        }
    }

    private void makeTransparent() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = 0.0f;
        window.setAttributes(params);
    }

    private void showDeleteDialog() {
        if (dialogHandle != null || intent == null) {
            return;
        }
        try {
            // When the extra is absent, download id 0 is looked up.
            int downloadId = intent.getIntExtra(decode(0,24,2433), 0);
            final DownloadInfo downloadInfo = Downloader.getInstance(getApplicationContext()).getDownloadInfo(downloadId);
            if (downloadInfo == null) {
                return;
            }
            final String name = downloadInfo.getTitle();
            // A task without a title gets no dialog, and onResume then finishes the activity.
            if (TextUtils.isEmpty(name)) {
                Log.w(decode(24,38,1497),decode(38,70,5354));
                return;
            }
            // The localized format string receives the task title through String.format.
            String message = String.format(getString(ResourceHelper.findResourceIdInContext(this, decode(70,115,5893))), name);
            InstallHandler dialogFactory = AppDownloadManager.getInstance().getDialogFactory();
            DialogBuilder builder = null;
            // The factory, or the builder it returns, may be null; either case falls back to
            // DefaultDialogBuilder.
            if (dialogFactory != null) {
                builder = dialogFactory.createDialogBuilder(this);
            }
            if (builder == null) {
                builder = new DefaultDialogBuilder(this);
            }
            
            int titleResId = ResourceHelper.findResourceIdInContext(this,decode(115,135,1345));
            int positiveResId = ResourceHelper.findResourceIdInContext(this,decode(135,160,9492));
            int negativeResId = ResourceHelper.findResourceIdInContext(this,decode(160,189,7786));
            
            // All three conditions must hold: the setting is 1 (absent means 0), isNoWifiAndInNet
            // is true, and the task is incomplete. For example, setting 1 on a non-Wi-Fi network
            // with 40 of 100 bytes gives true; at 100 of 100 it gives false and the normal delete
            // dialog appears.
            final boolean noWifiPause = DownloadSetting.obtain(downloadInfo.getId()).optInt(decode(189,208,8639), 0) == 1 && DownloadUtils.isNoWifiAndInNet() && downloadInfo.getCurBytes() != downloadInfo.getTotalBytes();
            if (noWifiPause) {
                positiveResId = ResourceHelper.findResourceIdInContext(this, decode(208,243,9676));
                negativeResId = ResourceHelper.findResourceIdInContext(this,decode(243,281,1324));
                // In this mode the message is a plain resource string without the task title.
                message = getResources().getString(ResourceHelper.findResourceIdInContext(this,decode(281,312,8132)));
            }
            
            builder.setTitle(titleResId)
                    .setMessage(message)
                    .setPositiveButton(positiveResId, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (noWifiPause) {
                                // Marks the task Wi-Fi-only before pausing. The resume is posted
                                // 100 ms later on the main looper, so it runs after this click
                                // handler and the finish call have returned.
                                downloadInfo.setOnlyWifi(true);
                                Downloader.getInstance(DownloadTaskDeleteActivity.this).pause(downloadInfo.getId());
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Downloader.getInstance(DownloadTaskDeleteActivity.this).resume(downloadInfo.getId());
                                    }
                                }, 100);
                            } else {
                                // In normal mode only the positive button deletes.
                                deleteTask(downloadInfo, downloadId);
                            }
                            finish();
                        }
                    })
                    .setNegativeButton(negativeResId, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // In normal mode the negative button only closes; in the Wi-Fi mode it
                            // is the delete action.
                            if (noWifiPause) {
                                deleteTask(downloadInfo, downloadId);
                            }
                            finish();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    });
            // Only creates the dialog; onResume shows it.
            dialogHandle = builder.create();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Order matters: the app callback and the notification listener both see the DownloadInfo
     * before the task is cancelled. Event code 10 is sent with empty extra strings, and the cancel
     * is skipped when no app context is available.
     */
    private void deleteTask(DownloadInfo downloadInfo, int downloadId) {
        DownloadCallback clickCallback = AppDownloadManager.getInstance().getDownloadCallback();
        if (clickCallback != null) {
            clickCallback.onDeleteDownload(downloadInfo);
        }
        IDownloadNotificationEventListener downloadNotificationEventListener = Downloader
                .getInstance(DownloadComponentManager.getAppContext()).getDownloadNotificationEventListener(downloadId);
        if (downloadNotificationEventListener != null) {
            downloadNotificationEventListener.onNotificationEvent(10, downloadInfo, "", "");
        }
        if (DownloadComponentManager.getAppContext() != null) {
            Downloader.getInstance(DownloadComponentManager.getAppContext()).cancel(downloadId);
        }
    }
private static short[] encoded= {2532, 2553, 2549, 2547, 2528, 2526, 2530, 2541, 2536, 2530, 2538, 2526, 2533, 2542, 2550, 2543, 2541, 2542, 2528, 2533, 2526, 2536, 2533, 2546,1437,1468,1461,1468,1453,1468,1432,1466,1453,1456,1455,1456,1453,1440,5287, 5251, 5273, 5273, 5251, 5252, 5261, 5322, 5259, 5274, 5274, 5284, 5259, 5255, 5263, 5329, 5322, 5273, 5249, 5251, 5274, 5274, 5251, 5252, 5261, 5322, 5250, 5259, 5252, 5262, 5254, 5263,6001,6001,5978,5988,6005,6005,5985,5994,6002,5995,5993,5994,5988,5985,5984,6007,5978,5995,5994,6001,5996,5987,5996,5990,5988,6001,5996,5994,5995,5978,5985,5994,6002,5995,5993,5994,5988,5985,5978,5985,5984,5993,5984,6001,5984,1333,1333,1310,1312,1329,1329,1317,1326,1334,1327,1325,1326,1312,1317,1316,1331,1310,1333,1320,1329,9568,9568,9547,9589,9572,9572,9584,9595,9571,9594,9592,9595,9589,9584,9585,9574,9547,9592,9589,9590,9585,9592,9547,9595,9599,7710,7710,7733,7691,7706,7706,7694,7685,7709,7684,7686,7685,7691,7694,7695,7704,7733,7686,7691,7688,7695,7686,7733,7689,7691,7684,7689,7695,7686,8668,8670,8657,8668,8666,8659,8672,8648,8662,8651,8663,8672,8657,8666,8651,8672,8656,8655,8651,9656,9656,9619,9645,9660,9660,9640,9635,9659,9634,9632,9635,9645,9640,9641,9662,9619,9632,9645,9646,9641,9632,9619,9662,9641,9663,9641,9662,9658,9641,9619,9659,9637,9642,9637,1368,1368,1395,1357,1372,1372,1352,1347,1371,1346,1344,1347,1357,1352,1353,1374,1395,1344,1357,1358,1353,1344,1395,1359,1357,1346,1359,1353,1344,1395,1352,1349,1374,1353,1359,1368,1344,1365,8112,8112,8091,8101,8116,8116,8096,8107,8115,8106,8104,8107,8101,8096,8097,8118,8091,8118,8097,8119,8113,8105,8097,8091,8109,8106,8091,8115,8109,8098,8109};
// XOR-decodes a slice of the encoded table
private static String decode(int start,int end, int key){char[] enc= new char[end - start];for(int i=0;i<end - start;i++){enc[i] = (char) (encoded[start + i] ^ key);}return new String(enc);}}
