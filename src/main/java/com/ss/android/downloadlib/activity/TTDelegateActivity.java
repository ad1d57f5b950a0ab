/*
 * An invisible activity that turns static requests from the ad download code into on-screen work
 * that needs an Activity context: runtime permission prompts, URI and deep-link launches, app-jump
 * events, and several download confirmation and limit dialogs. Each static start method puts an
 * integer type code and some payload extras into an Intent aimed at this class and starts it from
 * the host context. onCreate or onNewIntent then stores that Intent, and dispatchIntent switches
 * on the code to call the matching private handler. Handlers either finish the activity at once or
 * show a dialog whose callbacks finish it later. Dialog handlers that wait on a running download
 * set waitingForDialog and pendingAd, which onStop reads to close the activity once that download
 * is complete. All extra keys, event names and labels come from decryptString over a shared static
 * table.
 */
package com.ss.android.downloadlib.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.ss.android.download.api.config.DialogFactory;
import com.ss.android.download.api.config.PermissionCallback;
import com.ss.android.download.api.model.DownloadAlertDialogInfo;
import com.ss.android.downloadad.api.model.AdEventTarget;
import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.addownload.AdDownloadHost;
import com.ss.android.downloadlib.addownload.DownloadProgressScaler;
import com.ss.android.downloadlib.addownload.DownloadActionHelper;
import com.ss.android.downloadlib.addownload.chain.ProgressLimitHandler;
import com.ss.android.downloadlib.addownload.chain.ProgressThresholdPrompt;
import com.ss.android.downloadlib.addownload.chain.SizeLimitHandler;
import com.ss.android.downloadlib.addownload.chain.SizeThresholdPrompt;
import com.ss.android.downloadlib.addownload.compliance.AppInfoDialog;
import com.ss.android.downloadlib.addownload.dialog.DialogBuilder;
import com.ss.android.downloadlib.addownload.model.AdDownloadRegistry;
import com.ss.android.downloadlib.log.AdLogger;
import com.ss.android.downloadlib.event.AdEventSender;
import com.ss.android.downloadlib.guide.install.InstallGuideCallback;
import com.ss.android.downloadlib.install2.ClickActionHandler;
import com.ss.android.downloadlib.DownloadRequestManager;
import com.ss.android.downloadlib.jump.AppJumpHelper;
import com.ss.android.downloadlib.jump.JsonUtils;
import com.ss.android.downloadlib.jump.PermissionReporter;
import com.ss.android.socialbase.appdownloader.AppInstallHelper;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.setting.DownloadSetting;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class TTDelegateActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Set by startWithCallback and read by case 9 of dispatchIntent. Because it is static, it
     * holds the most recent callback across instances, and each call to startWithCallback replaces
     * the previous one.
     */
    private static InstallGuideCallback callback;
    /**
     * The Intent still waiting to be dispatched. onCreate and onNewIntent fill it, and
     * dispatchIntent sets it back to null after handling, so a second dispatch does nothing until
     * a new Intent arrives.
     */
    protected Intent intent = null;
    /**
     * True once a progress or limit dialog has been shown for a download. onStop uses it together
     * with pendingAd to decide whether to close the activity.
     */
    private boolean waitingForDialog;
    /**
     * The ad whose download state onStop checks. It may be null when the ad was not found in the
     * registry, and in that case onStop does nothing.
     */
    private DownloadAdInfo pendingAd;

    /**
     * Starts the activity with type code 1, which dispatchIntent routes to requestPermissions; the
     * string and the permission array travel as extras. The Intent is built before the host
     * context is checked, but it is only started when that context is non-null, so with no context
     * the request is dropped.
     */
    public static void startPermissionRequest(String str, String[] permissions) {
        Intent intent = new Intent(AdDownloadHost.getContext(), TTDelegateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The 1 here matches case 1 in dispatchIntent. Every other start method pairs its type
        // code with a case in the same way.
        intent.putExtra(decryptString(487, 491, 6306), 1);
        intent.putExtra(decryptString(491, 508, 4678), str);
        intent.putExtra(decryptString(508, 530, 9528), permissions);
        if (AdDownloadHost.getContext() != null) {
            AdDownloadHost.getContext().startActivity(intent);
        }
    }

    /**
     * Requests type code 11, which dispatchIntent hands to openDeepLink along with the string
     * extra.
     */
    public static void startDeepLinkOpen(String str,
                                          AdEventTarget eventTarget) {
        Intent intent = createIntent(eventTarget);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(decryptString(687, 691, 1887), 11);
        intent.putExtra(decryptString(691, 703, 902), str);

        if (AdDownloadHost.getContext() != null) {
            AdDownloadHost.getContext().startActivity(intent);
        }
    }

    /**
     * Builds the base Intent aimed at this class. The eventTarget argument is not read, so callers
     * add their own flags and extras afterwards.
     */
    private static Intent createIntent(final AdEventTarget eventTarget) {
        final Intent intent = new Intent(AdDownloadHost.getContext(), TTDelegateActivity.class);
        return intent;
    }

    /**
     * hideWindow runs first so the activity stays invisible while a handler decides whether to
     * show a dialog or finish. The activity is registered with AdDownloadHost before dispatch, so
     * every handler already runs with it recorded as the current activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideWindow();
        intent = getIntent();
        AdDownloadHost.setCurrentActivity(this);
        dispatchIntent();
    }

    /**
     * onNewIntent runs when this live instance is reused. The new Intent therefore replaces both
     * getIntent() and the intent field before dispatching. Without the field update,
     * dispatchIntent would see the null left by the previous dispatch and ignore the new request.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        this.intent = intent;
        AdDownloadHost.setCurrentActivity(this);
        dispatchIntent();
    }

    /**
     * Forwards permission results to the host permission checker, the same one that
     * requestPermissions used to start the prompt, so the checker receives the outcome.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AdDownloadHost.getPermissionChecker().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Leaving the foreground after a dialog has been shown is when the activity checks whether the
     * download it asked about is already done. The download record is looked up by URL when the ad
     * has one and by ad id otherwise, the same choice that showDownloadDialog makes.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (waitingForDialog && pendingAd != null) {
            final DownloadInfo info;
            if (!TextUtils.isEmpty(pendingAd.getDownloadUrl())) {
                info = DownloadRequestManager.getInstance(AdDownloadHost.getContext()).getDownloadInfo(pendingAd.getDownloadUrl(), null, true);
            } else {
                info = DownloadRequestManager.getInstance(AdDownloadHost.getContext()).getDownloadInfoByAdId(pendingAd.getAdId());
            }
            // Finishes only when current bytes reach the total. For example, 52428800 of 52428800
            // bytes finishes, while 20971520 of 52428800 keeps the activity open. A record with
            // both counts at 0 also passes this test. The isFinishing check avoids a second finish
            // call.
            if (info != null && info.getCurBytes() >= info.getTotalBytes() && !isFinishing()) {
                finish();
            }
        }
    }

    /**
     * Both grant and denial report to PermissionReporter with str and then finish the activity
     * through the weakly held reference. An empty str, or a null or empty permission array, skips
     * the prompt and finishes immediately without reporting anything.
     */
    private void requestPermissions(final String str, String[] permissions) {
        if (!TextUtils.isEmpty(str) && permissions != null && permissions.length > 0) {
            final PermissionCallback permissionCallback = new PermissionCallback() {
                // A weak reference lets the callback outlive the activity without keeping it
                // alive. finishActivity receives null if the activity has already been collected.
                private WeakReference<Activity> activityRef = new WeakReference<>(TTDelegateActivity.this);

                @Override
                public void onGranted() {
                    PermissionReporter.onPermissionGranted(str);
                    AppInstallHelper.finishActivity(activityRef.get());
                }

                @Override
                public void onDenied(String permission) {
                    PermissionReporter.onPermissionDenied(str, permission);
                    AppInstallHelper.finishActivity(activityRef.get());
                }
            };
            // Runtime permission prompts exist only from API 23. On older versions permissions are
            // granted at install, so the callback fires as granted straight away.
            if (Build.VERSION.SDK_INT >= 23) {
                try {
                    AdDownloadHost.getPermissionChecker().requestPermissions(this, permissions, permissionCallback);
                } catch (Exception e) {
                    // If the checker throws, the exception goes to the monitor and the flow
                    // continues as if granted. The activity is therefore still finished instead of
                    // being left open.
                    AdDownloadHost.getMonitor().monitorException(e, decryptString(703, 720, 8854));
                    permissionCallback.onGranted();
                }
            } else {
                permissionCallback.onGranted();
            }
        } else {
            AppInstallHelper.finishActivity(this);
        }
    }

    /**
     * Requests type code 2, which dispatchIntent hands to openUri with the string extra.
     */
    public static void startUriOpen(String str, AdEventTarget eventTarget) {
        Intent intent = createIntent(eventTarget);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(decryptString(475, 479, 6449), 2);
        intent.putExtra(decryptString(479, 487, 7741), str);
        if (AdDownloadHost.getContext() != null) {
            AdDownloadHost.getContext().startActivity(intent);
        }
    }

    /**
     * Stores guideCallback in the static field before starting. The activity created for type code
     * 9 can then call its onComplete and finish without showing anything.
     */
    public static void startWithCallback(AdEventTarget eventTarget, InstallGuideCallback guideCallback) {
        Intent intent = createIntent(eventTarget);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(decryptString(301, 305, 8849), 9);
        callback = guideCallback;
        if (AdDownloadHost.getContext() != null) {
            AdDownloadHost.getContext().startActivity(intent);
        }
    }

    /**
     * Type code 19 leads to showDownloadProgressDialog. Only the fourth text slot is filled, so
     * buildAndStart writes just that text extra together with the type code and ad id. In case 19
     * a non-empty string extra adds a negative button to the dialog.
     */
    public static void startDownloadWithMessage(AdEventTarget eventTarget, String str) {
        buildAndStart(eventTarget, 19, "", "", "", str);
    }

    /**
     * Type code 13: dispatchIntent passes the string, the id and the second string to
     * AppJumpHelper.openQueryTarget and then finishes right away.
     */
    public static void startDownloadEvent(String str, long id, String str2) {
        Intent intent = new Intent(AdDownloadHost.getContext(), TTDelegateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(decryptString(402, 406, 5352), 13);
        intent.putExtra(decryptString(406, 418, 6999), str);
        intent.putExtra(decryptString(418, 426, 3460), id);
        intent.putExtra(decryptString(426, 438, 6328), str2);
        if (AdDownloadHost.getContext() != null) {
            AdDownloadHost.getContext().startActivity(intent);
        }
    }

    /**
     * Type code 14: dispatchIntent passes the same three values to
     * AppJumpHelper.openWithQueryParams and then finishes right away.
     */
    public static void startAppJumpEvent(String str, long id, String str2) {
        Intent intent = new Intent(AdDownloadHost.getContext(), TTDelegateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(decryptString(650, 654, 3365), 14);
        intent.putExtra(decryptString(654, 666, 4606), str);
        intent.putExtra(decryptString(666, 674, 8118), id);
        intent.putExtra(decryptString(674, 687, 3587), str2);
        if (AdDownloadHost.getContext() != null) {
            AdDownloadHost.getContext().startActivity(intent);
        }
    }

    /**
     * Type code 12 leads to AppJumpHelper.openWithJsonParams. extraJson is serialized with
     * toString, so it must be non-null, or this method throws before any Intent is started.
     */
    public static void startAppOpenEvent(String str, long id, String str2, JSONObject extraJson) {
        Intent intent = new Intent(AdDownloadHost.getContext(), TTDelegateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(decryptString(438, 442, 1407), 12);
        intent.putExtra(decryptString(442, 454, 242), str);
        intent.putExtra(decryptString(454, 462, 3204), id);
        intent.putExtra(decryptString(462, 467, 2899), str2);
        intent.putExtra(decryptString(467, 475, 6167), extraJson.toString());
        if (AdDownloadHost.getContext() != null) {
            AdDownloadHost.getContext().startActivity(intent);
        }
    }

    /**
     * Type code 4 leads to showDownloadConfirmDialog with the target's id. eventTarget must be
     * non-null because getId is called on it.
     */
    public static void startDownloadDialog(AdEventTarget eventTarget) {
        Intent intent = createIntent(eventTarget);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(decryptString(207, 211, 1403), 4);
        intent.putExtra(decryptString(211, 219, 5094), eventTarget.getId());
        if (AdDownloadHost.getContext() != null) {
            AdDownloadHost.getContext().startActivity(intent);
        }
    }

    /**
     * Type code 10 shows AppInfoDialog for the given id.
     */
    public static void startComplianceDialog(long id) {
        Intent intent = new Intent(AdDownloadHost.getContext(), TTDelegateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(decryptString(0, 4, 4190), 10);
        intent.putExtra(decryptString(4, 15, 4601), id);
        if (AdDownloadHost.getContext() != null) {
            AdDownloadHost.getContext().startActivity(intent);
        }
    }

    /**
     * Type code 15 leads to AppJumpHelper.openWithDownloadId, followed by an immediate finish.
     */
    public static void startPurchaseEvent(String str, long id) {
        Intent intent = new Intent(AdDownloadHost.getContext(), TTDelegateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(decryptString(378, 382, 4882), 15);
        intent.putExtra(decryptString(382, 394, 8661), str);
        intent.putExtra(decryptString(394, 402, 1716), id);
        if (AdDownloadHost.getContext() != null) {
            AdDownloadHost.getContext().startActivity(intent);
        }
    }

    /**
     * Type code 5 shows the progress dialog without a negative button, because dispatchIntent
     * passes an empty string to showDownloadProgressDialog for this code.
     */
    public static void startDefaultDialog(AdEventTarget eventTarget) {
        buildAndStart(eventTarget, 5, "", "", "", "");
    }

    /**
     * Code 7 goes to showDownloadDialog, which uses ProgressLimitHandler's listener for it and
     * shows a single-button dialog. Only three texts are passed here, and the fourth slot stays
     * empty.
     */
    public static void startDialogWithTexts(AdEventTarget eventTarget, String str, String str2, String str3) {
        buildAndStart(eventTarget, 7, str, str2, str3, "");
    }

    /**
     * Code 8 goes to showDownloadDialog as well, which uses SizeLimitHandler's listener for it and
     * shows a single-button dialog.
     */
    public static void startDialogWithTextsThree(AdEventTarget eventTarget, String str, String str2, String str3) {
        buildAndStart(eventTarget, 8, str, str2, str3, "");
    }

    /**
     * Code 21 selects SizeThresholdPrompt's dialog and delete callbacks in showDownloadDialog,
     * which add a negative button.
     */
    public static void startDialogWithTextsFour(AdEventTarget eventTarget, String str, String str2,
                                                 String str3, String str4) {
        buildAndStart(eventTarget, 21, str, str2, str3, str4);
    }

    /**
     * Code 20 selects ProgressThresholdPrompt's dialog and delete callbacks in showDownloadDialog,
     * which add a negative button.
     */
    public static void startDialogWithTextsFull(AdEventTarget eventTarget, String str, String str2,
                                                 String str3, String str4) {
        buildAndStart(eventTarget, 20, str, str2, str3, str4);
    }

    /**
     * Shared by the dialog starters. The type code and the ad id are always written, while each of
     * the four texts becomes an extra only when it is non-empty, so a reader gets null for a text
     * that was left out. eventTarget must be non-null because getId is called on it.
     */
    private static void buildAndStart(AdEventTarget eventTarget, int i, String str, String str2, String str3, String str4) {
        Intent createIntent = createIntent(eventTarget);
        createIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        createIntent.putExtra(decryptString(219, 223, 1604), i);
        if (!TextUtils.isEmpty(str2)) {
            createIntent.putExtra(decryptString(223, 243, 2430), str2);
        }
        if (!TextUtils.isEmpty(str3)) {
            createIntent.putExtra(decryptString(243, 263, 8172), str3);
        }
        if (!TextUtils.isEmpty(str4)) {
            createIntent.putExtra(decryptString(263, 281, 3373), str4);
        }
        if (!TextUtils.isEmpty(str)) {
            createIntent.putExtra(decryptString(281, 293, 1404), str);
        }
        createIntent.putExtra(decryptString(293, 301, 8410), eventTarget.getId());
        if (AdDownloadHost.getContext() != null) {
            AdDownloadHost.getContext().startActivity(createIntent);
        }
    }

    /**
     * Setting the window alpha to 0 makes the activity's own window fully transparent. Dialogs
     * shown from it use their own windows, so they stay visible.
     */
    private void hideWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.alpha = 0.0f;
        window.setAttributes(attributes);
    }

    /**
     * Looks up the ad by id; a missing ad is logged and finishes the activity without a dialog.
     * Otherwise the host DialogFactory shows a non-cancelable confirmation. Its message is a
     * format string filled with the app name, and its icon comes from the ad's package. Every
     * button path ends by finishing the activity.
     */
    private void showDownloadConfirmDialog(long adId) {
        final DownloadAdInfo adInfo = AdDownloadRegistry.getInstance().getAdInfo(adId);
        if (adInfo == null) {
            AdLogger.getInstance().log(decryptString(530, 569, 3824));
            AppInstallHelper.finishActivity(this);
            return;
        }
        DialogFactory dialogFactory = AdDownloadHost.getDialogFactory();
        DownloadAlertDialogInfo.Builder builder = new DownloadAlertDialogInfo.Builder(this).setTitle(decryptString(569, 574, 6556));
        Object[] objArr = new Object[1];
        // A fallback text from the table replaces an empty or null app name. The chosen value is
        // the single argument to the format string on the next line.
        objArr[0] = TextUtils.isEmpty(adInfo.getAppName()) ? decryptString(574, 581, 1588) : adInfo.getAppName();
        dialogFactory.showDialog(builder.setMessage(String.format(decryptString(581, 598, 8951), objArr)).setPositiveText(decryptString(598, 600, 7922)).setNegativeText(decryptString(600, 602, 833)).setCancelable(false).setIcon(JsonUtils.getAppIcon(this, adInfo.getPackageName())).setClickListener(new DownloadAlertDialogInfo.OnDialogClickListener() {
            // A table private to this listener. The listener's own decryptString reads it, so
            // calls made inside the listener decode from these 21 entries and not from the outer
            // stringTable.
            private final short[] stringTable = {8712, 8708, 8727, 8718, 8704, 8721, 8762, 8714, 8725, 8704, 8715, 8708, 8725,
                    8725, 8762, 8710, 8708, 8715, 8710, 8704, 8713};

            // Starts the download through ClickActionHandler first. It then dismisses the dialog
            // only while the activity is not finishing, and finishes the activity in every case.
            @Override
            public void onPositiveClick(DialogInterface dialogInterface) {
                ClickActionHandler.handleDownloadClick(adInfo);

                if (TTDelegateActivity.this != null && !TTDelegateActivity.this.isFinishing()) {
                    dialogInterface.dismiss();
                }
                AppInstallHelper.finishActivity(TTDelegateActivity.this);
            }

            @Override
            public void onNegativeClick(DialogInterface dialogInterface) {
                // Inside the listener this call binds to the listener's own decryptString, so the
                // event name comes from the 21-entry table above.
                AdEventSender.getInstance().sendEvent(decryptString(0, 21, 8805), adInfo);
                if (TTDelegateActivity.this != null && !TTDelegateActivity.this.isFinishing()) {
                    dialogInterface.dismiss();
                }
                AppInstallHelper.finishActivity(TTDelegateActivity.this);
            }

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // The dialog is built with setCancelable(false), but a cancel reported to this
                // listener still finishes the activity.
                AppInstallHelper.finishActivity(TTDelegateActivity.this);
            }

            // Decodes an entry of this listener's string table by XOR with the key.
            private String decryptString(int start, int end, int key) {
                // Same XOR decoding as the outer method, applied to this listener's table; the
                // result has end minus start characters.
                char[] chars = new char[end - start];
                for (int i = 0; i < end - start; i++) {
                    chars[i] = (char) (stringTable[start + i] ^ key);
                }
                return new String(chars);
            }
        }).setScene(2).build());
        // This call is outside the listener again, so the name comes from the outer static table.
        // The event fires as soon as the dialog is handed to the factory, not when a button is
        // clicked.
        AdEventSender.getInstance().sendEvent(decryptString(602, 628, 1701), adInfo);
    }

    private void showComplianceDialog(long id) {
        // AppInfoDialog handles the rest of the flow; nothing in this method finishes the
        // activity.
        new AppInfoDialog(this, id).show();
    }

    /**
     * Returns without showing a dialog or finishing when
     * DownloadActionHelper.getPauseWifiListener() is null. When the ad is known, a JSON of timing
     * and size figures is sent first, under one event name when str is non-empty and another when
     * it is empty. A non-cancelable dialog wired to that listener is then shown. When str is
     * non-empty, it also gets a negative button labelled with str that uses the delete listener.
     */
    private void showDownloadProgressDialog(long adId, String str) {
        if (DownloadActionHelper.getPauseWifiListener() == null) {
            return;
        }

        DownloadAdInfo downloadAdInfo = AdDownloadRegistry.getInstance().getAdInfo(adId);
        if (downloadAdInfo != null) {
            // The Downloader lookup by the ad's download id may return null. In that case only the
            // elapsed time and the scene go into the JSON.
            DownloadInfo downloadInfo = Downloader.getInstance(AdDownloadHost.getContext()).getDownloadInfo(downloadAdInfo.getDownloadId());
            JSONObject jsonObject = new JSONObject();
            try {
                // Elapsed milliseconds since the ad's start time; for example, a start 90000 ms
                // ago gives 90000.
                jsonObject.putOpt(decryptString(15, 31, 5902), (System.currentTimeMillis() - downloadAdInfo.getStartTime()));
                jsonObject.putOpt(decryptString(31, 50, 6975), downloadAdInfo.getScene());
                if (downloadInfo != null) {
                    jsonObject.putOpt(decryptString(50, 65, 4247), downloadInfo.getCurBytes());
                    jsonObject.putOpt(decryptString(65, 81, 3012), (downloadInfo.getCurBytes() / downloadInfo.getTotalBytes()));
                    jsonObject.putOpt(decryptString(81, 98, 1459), downloadInfo.getTotalBytes());
                    // Dividing by 1048576 (2^20) turns bytes into whole mebibytes, truncated. For
                    // example, 157286400 bytes gives 150 and 1572863 bytes gives 1.
                    jsonObject.putOpt(decryptString(98, 120, 7610), (int) (downloadInfo.getCurBytes() / 1048576));
                    jsonObject.putOpt(decryptString(120, 140, 4417), (int) (downloadInfo.getTotalBytes() / 1048576));
                }
            } catch (Exception e2) {
                // Any failure while filling the JSON is only printed. The event is still sent with
                // whatever fields were added before the failure.
                e2.printStackTrace();
            }

            if (!TextUtils.isEmpty(str)) {
                AdEventSender.getInstance().sendEventWithLabel(decryptString(140, 177, 5531), jsonObject, downloadAdInfo);
            } else {
                AdEventSender.getInstance().sendEventWithLabel(decryptString(177, 207, 7338), jsonObject, downloadAdInfo);
            }
        }
        // The dialog is shown even when the ad was not found. pendingAd is then null and onStop
        // skips its check.
        final DownloadAdInfo finalAdInfo = downloadAdInfo;
        final DialogBuilder.Builder builder = new DialogBuilder.Builder(this).setCancelable(false).setDialogCallback(DownloadActionHelper.getPauseWifiListener());
        if (!TextUtils.isEmpty(str)) {
            builder.setNegativeText(str).setNegativeCallback(DownloadActionHelper.getDeleteListener());
        }
        builder.build().show();
        // Set only after the dialog is shown, so onStop knows that a dialog is open for this
        // download.
        waitingForDialog = true;
        pendingAd = finalAdInfo;
    }

    private void showDownloadDialog() {
        // Reads the ad id, four text extras and the type code, then derives progress figures from
        // the download record. It then shows one of four limit dialogs and reports which one was
        // shown.
        long adId = intent.getLongExtra(decryptString(720, 728, 11572), 0);
        final String title = intent.getStringExtra(decryptString(728, 740, 11808));
        final String message = intent.getStringExtra(decryptString(740, 760, 1438));
        final String positiveText = intent.getStringExtra(decryptString(760, 780, 4169));
        String negativeText = intent.getStringExtra(decryptString(780, 798, 3735));
        int dialogType = intent.getIntExtra(decryptString(798, 802, 2976), 0);
        DownloadAdInfo adInfo = AdDownloadRegistry.getInstance().getAdInfo(adId);
        // These defaults stay when the ad or its download record is missing, or when either byte
        // count is not positive. Both sizes then report 0 MB and the percentage reports -1, which
        // marks progress as unknown.
        int curProgressMB = 0;
        int totalMB = 0;
        int percentage = -1;
        if (adInfo != null) {
            DownloadInfo downloadInfo;
            if (!TextUtils.isEmpty(adInfo.getDownloadUrl())) {
                downloadInfo = DownloadRequestManager.getInstance(AdDownloadHost.getContext()).getDownloadInfo(adInfo.getDownloadUrl(), null, true);
            } else {
                downloadInfo = DownloadRequestManager.getInstance(AdDownloadHost.getContext()).getDownloadInfoByAdId(adInfo.getAdId());
            }
            if (downloadInfo != null) {
                long currentBytes = downloadInfo.getCurBytes();
                long totalSizeBytes = downloadInfo.getTotalBytes();
                if (currentBytes > 0 && totalSizeBytes > 0) {
                    curProgressMB = (int) (currentBytes / 1048576);
                    totalMB = (int) (totalSizeBytes / 1048576);
                    // Multiplying before dividing keeps the integer percentage accurate. For
                    // example, 31457280 of 125829120 bytes gives 3145728000 / 125829120 = 25,
                    // along with 30 and 120 MB. The raw value then goes through
                    // DownloadProgressScaler with the download id, and its result is what gets
                    // reported.
                    percentage = (int) (currentBytes * 100 / totalSizeBytes);
                    percentage = DownloadProgressScaler.scaleProgress(downloadInfo.getId(), percentage);
                }
            }
        }
        final String event;
        final DownloadAdInfo ad = adInfo;
        // The base shared by every limit dialog: not cancelable, with the title, message and
        // positive text read above. A text whose extra is missing is passed on to the builder as
        // null.
        DialogBuilder.Builder builder = new DialogBuilder.Builder(this).setCancelable(false).setTitle(title).setMessage(message).setPositiveText(positiveText);
        // One event label per dialog type. labelType7 also serves further down as the JSON key for
        // the percentage.
        final String labelType21 = decryptString(802, 817, 7865);
        final String labelType20 = decryptString(817, 840, 6514);
        final String labelType8 = decryptString(840, 848, 2096);
        final String labelType7 = decryptString(848, 864, 11300);
        // Each type needs its handler's callbacks. When one is missing, the method returns before
        // showing anything: no event is sent, waitingForDialog is unchanged and the activity is
        // not finished. Types 7 and 8 get a single button, while 20 and 21 add a negative button
        // with the delete callback.
        if (dialogType == 7) {
            if (ProgressLimitHandler.getListener() == null) return;
            builder.setDialogCallback(ProgressLimitHandler.getListener());
            builder.build().show();
            event = labelType7;
        } else if (dialogType == 8) {
            if (SizeLimitHandler.getListener() == null) return;
            builder.setDialogCallback(SizeLimitHandler.getListener());
            builder.build().show();
            event = labelType8;
        } else if (dialogType == 20) {
            if (ProgressThresholdPrompt.getDialogCallback() == null || ProgressThresholdPrompt.getDeleteCallback() == null) return;
            builder.setDialogCallback(ProgressThresholdPrompt.getDialogCallback()).setNegativeText(negativeText).setNegativeCallback(ProgressThresholdPrompt.getDeleteCallback());
            builder.build().show();
            event = labelType20;
        } else if (dialogType == 21) {
            if (SizeThresholdPrompt.getDialogCallback() == null || SizeThresholdPrompt.getDeleteCallback() == null) return;
            builder.setDialogCallback(SizeThresholdPrompt.getDialogCallback()).setNegativeText(negativeText).setNegativeCallback(SizeThresholdPrompt.getDeleteCallback());
            builder.build().show();
            event = labelType21;
        } else {
            // dispatchIntent routes only codes 7, 8, 20 and 21 here, so it never reaches this
            // branch. An empty event skips both the state update and the report.
            event = "";
        }
        if (!TextUtils.isEmpty(event)) {
            // Marks the dialog as pending so that onStop can close the activity once this ad's
            // download has completed.
            waitingForDialog = true;
            pendingAd = adInfo;
            JSONObject msg = new JSONObject();
            try {
                msg.putOpt(decryptString(864, 883, 7167), event);
                msg.putOpt(decryptString(883, 904, 5075), decryptString(904, 915, 12276));
                msg.putOpt(labelType7, percentage);
                msg.putOpt(decryptString(915, 937, 6236), curProgressMB);
                msg.putOpt(decryptString(937, 957, 11277), totalMB);
            } catch (JSONException e3) {
                e3.printStackTrace();
            }
            // Labels for types 7 and 8 share one event name, and labels for types 20 and 21 share
            // another.
            if (TextUtils.equals(event, labelType7) || TextUtils.equals(event, labelType8)) {
                AdEventSender.getInstance().sendEventWithLabel(decryptString(978, 992, 10449), msg, ad);
            } else if (TextUtils.equals(event, labelType20) || TextUtils.equals(event, labelType21)) {
                AdEventSender.getInstance().sendEventWithLabel(decryptString(957, 978, 6022), msg, ad);
            }
        }
    }

    /**
     * Reads the type code, which defaults to 0 when absent, and calls the matching handler. Codes
     * 0, 3, 6, 16 to 18 and any other unlisted value fall to default and finish at once. Codes 9
     * and 12 to 15 finish right after their call, and codes 1, 2 and 11 finish inside their
     * handlers. Dialog codes leave finishing to the dialog buttons or to onStop.
     */
    protected void dispatchIntent() {
        if (intent != null) {
            int intExtra = intent.getIntExtra(decryptString(992, 996, 584), 0);
            switch (intExtra) {
                case 1:
                    requestPermissions(intent.getStringExtra(decryptString(1091, 1108, 9624)), intent.getStringArrayExtra(decryptString(1108, 1130, 7439)));
                    break;
                case 2:
                    openUri(intent.getStringExtra(decryptString(1083, 1091, 8462)));
                    break;
                case 4:
                    showDownloadConfirmDialog(intent.getLongExtra(decryptString(1008, 1016, 2258), 0));
                    break;
                case 5:
                    showDownloadProgressDialog(intent.getLongExtra(decryptString(1008, 1016, 2258), 0), "");
                    break;
                case 7:
                case 8:
                case 20:
                case 21:
                    showDownloadDialog();
                    break;
                case 9:
                    // callback may be null if code 9 arrives without a preceding
                    // startWithCallback; the activity then just finishes.
                    if (callback != null) {
                        callback.onComplete();
                    }
                    AppInstallHelper.finishActivity(this);
                    break;
                case 10:
                    showComplianceDialog(intent.getLongExtra(decryptString(1072, 1083, 1525), 0));
                    break;
                case 11:
                    openDeepLink(intent.getStringExtra(decryptString(996, 1008, 1458)));
                    break;
                case 12:
                    AppJumpHelper.openWithJsonParams(this, intent.getStringExtra(decryptString(996, 1008, 1458)), intent.getLongExtra(decryptString(1008, 1016, 2258), 0),
                            intent.getStringExtra(decryptString(1059, 1064, 8927)), intent.getStringExtra(decryptString(1064, 1072, 945)));
                    AppInstallHelper.finishActivity(this);
                    break;
                case 13:
                    AppJumpHelper.openQueryTarget(this, intent.getStringExtra(decryptString(996, 1008, 1458)), intent.getLongExtra(decryptString(1008, 1016, 2258), 0),
                            intent.getStringExtra(decryptString(1047, 1059, 5243)));
                    AppInstallHelper.finishActivity(this);
                    break;
                case 14:
                    AppJumpHelper.openWithQueryParams(this, intent.getStringExtra(decryptString(996, 1008, 1458)), intent.getLongExtra(decryptString(1008, 1016, 2258), 0),
                            intent.getStringExtra(decryptString(1034, 1047, 268)));
                    AppInstallHelper.finishActivity(this);
                    break;
                case 15:
                    AppJumpHelper.openWithDownloadId(this, intent.getStringExtra(decryptString(996, 1008, 1458)), intent.getLongExtra(decryptString(1008, 1016, 2258), 0));
                    AppInstallHelper.finishActivity(this);
                    break;
                case 19:
                    showDownloadProgressDialog(intent.getLongExtra(decryptString(1008, 1016, 2258), 0), intent.getStringExtra(decryptString(1016, 1034, 5406)));
                    break;
                default:
                    AppInstallHelper.finishActivity(this);
                    break;
                }
            intent = null;
        }
    }

    /**
     * JsonUtils.buildOpenIntent turns the string into a launchable Intent, and a null result
     * finishes the activity without launching anything. Otherwise the target is started in a new
     * task with a boolean extra set to true. The finally block finishes this activity whether or
     * not startActivity threw.
     */
    private void openDeepLink(String str) {

        Intent intent = JsonUtils.buildOpenIntent(this, str);
        if (intent == null) {
            AppInstallHelper.finishActivity(this);
        } else {
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(decryptString(628, 650, 507), true);
                // Exceptions such as ActivityNotFoundException, thrown when no app can handle the
                // Intent, are only printed.
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                AppInstallHelper.finishActivity(this);
            }
        }
    }

    /**
     * An empty string finishes the activity at once. Otherwise the string is parsed into the
     * Intent's data, copied raw into an extra and launched in a new task. As in openDeepLink, the
     * finally block finishes the activity after both success and failure.
     */
    private void openUri(String str) {
        if (TextUtils.isEmpty(str)) {
            AppInstallHelper.finishActivity(this);
            return;
        }
        try {
            Uri parse = Uri.parse(str);
            // The action string comes from the static table. Uri.parse does not validate its
            // input, so a malformed string fails only at startActivity, where the catch below
            // handles it.
            Intent intent = new Intent(decryptString(305, 331, 2802));
            intent.setData(parse);
            intent.putExtra(decryptString(331, 339, 6009), str);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_ACTIVITY_CLEAR_TOP is added only when the global setting enables it.
            if (DownloadSetting.obtainGlobal().optBugFix(decryptString(339, 356, 7567))) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            intent.putExtra(decryptString(356, 378, 4993), true);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AppInstallHelper.finishActivity(this);
        }
    }

    /**
     * The shared table behind every outer decryptString call. Each caller selects a slice by start
     * and end offset and supplies its own key, so one slice can be reused; for example, the slice
     * from 996 to 1008 is read by several cases in dispatchIntent.
     */
    private static short[] stringTable = {4138, 4135, 4142, 4155, 4504, 4489, 4489, 4518, 4496, 4503, 4511, 4502, 4518, 4496,
            4509, 6010, 5991, 5987, 5995, 5969, 5999, 5992, 6010, 5995, 6012, 5969, 5997, 5986, 5991, 5997, 5989, 7004,
            6995, 6998, 7004, 6996, 7008, 7003, 6992, 6984, 6993, 6995, 6992, 7006, 7003, 7008, 6988, 6998, 6981, 7002,
            4339, 4344, 4320, 4345, 4347, 4344, 4342, 4339, 4296, 4347, 4338, 4345, 4336, 4323, 4351, 2976, 2987, 2995,
            2986, 2984, 2987, 2981, 2976, 2971, 2996, 2977, 2998, 2983, 2977, 2986, 2992, 1495, 1500, 1476, 1501, 1503,
            1500, 1490, 1495, 1516, 1490, 1475, 1496, 1516, 1472, 1498, 1481, 1494, 7646, 7637, 7629, 7636, 7638, 7637,
            7643, 7646, 7653, 7641, 7631, 7624, 7624, 7647, 7636, 7630, 7653, 7640, 7619, 7630, 7647, 7625, 4389, 4398,
            4406, 4399, 4397, 4398, 4384, 4389, 4382, 4405, 4398, 4405, 4384, 4397, 4382, 4387, 4408, 4405, 4388, 4402,
            5624, 5626, 5621, 5624, 5630, 5623, 5572, 5611, 5626, 5614, 5608, 5630, 5572, 5609, 5630, 5608, 5630, 5609,
            5613, 5630, 5572, 5612, 5618, 5629, 5618, 5572, 5631, 5618, 5626, 5623, 5620, 5628, 5572, 5608, 5619, 5620,
            5612, 7386, 7371, 7391, 7385, 7375, 7413, 7384, 7375, 7385, 7375, 7384, 7388, 7375, 7413, 7389, 7363, 7372,
            7363, 7413, 7374, 7363, 7371, 7366, 7365, 7373, 7413, 7385, 7362, 7365, 7389, 1295, 1282, 1291, 1310, 5003,
            5001, 4994, 4995, 5002, 5049, 5007, 4994, 1584, 1597, 1588, 1569, 2318, 2321, 2317, 2327, 2314, 2327, 2312,
            2331, 2337, 2332, 2315, 2314, 2314, 2321, 2320, 2337, 2314, 2331, 2310, 2314, 8066, 8073, 8075, 8077, 8088,
            8069, 8090, 8073, 8115, 8078, 8089, 8088, 8088, 8067, 8066, 8115, 8088, 8073, 8084, 8088, 3401, 3400, 3393,
            3400, 3417, 3400, 3442, 3407, 3416, 3417, 3417, 3394, 3395, 3442, 3417, 3400, 3413, 3417, 1297, 1305, 1295,
            1295, 1309, 1307, 1305, 1315, 1288, 1305, 1284, 1288, 8375, 8373, 8382, 8383, 8374, 8325, 8371, 8382, 8933,
            8936, 8929, 8948, 2707, 2716, 2710, 2688, 2717, 2715, 2710, 2780, 2715, 2716, 2694, 2711, 2716, 2694, 2780,
            2707, 2705, 2694, 2715, 2717, 2716, 2780, 2724, 2747, 2743, 2725, 5910, 5897, 5916, 5911, 5926, 5900, 5899,
            5909, 7657, 7654, 7671, 7632, 7662, 7679, 7679, 7632, 7651, 7654, 7649, 7652, 7632, 7657, 7651, 7662, 7656,
            5106, 5109, 5088, 5107, 5109, 5086, 5102, 5103, 5101, 5112, 5086, 5095, 5102, 5107, 5086, 5088, 5103, 5093,
            5107, 5102, 5096, 5093, 4966, 4971, 4962, 4983, 8613, 8628, 8630, 8638, 8628, 8626, 8624, 8586, 8635, 8628,
            8632, 8624, 1753, 1755, 1744, 1745, 1752, 1771, 1757, 1744, 5276, 5265, 5272, 5261, 6951, 6966, 6964, 6972,
            6966, 6960, 6962, 6920, 6969, 6966, 6970, 6962, 3561, 3563, 3552, 3553, 3560, 3547, 3565, 3552, 6358, 6365,
            6365, 6364, 6375, 6363, 6359, 6357, 6357, 6365, 6358, 6348, 1291, 1286, 1295, 1306, 130, 147, 145, 153, 147,
            149, 151, 173, 156, 147, 159, 151, 3305, 3307, 3296, 3297, 3304, 3291, 3309, 3296, 2851, 2866, 2849, 2866,
            2878, 6258, 6255, 6243, 6216, 6269, 6244, 6264, 6265, 6469, 6472, 6465, 6484, 7762, 7757, 7768, 7763, 7778,
            7752, 7759, 7761, 6358, 6363, 6354, 6343, 4662, 4643, 4660, 4651, 4655, 4661, 4661, 4655, 4649, 4648, 4633,
            4655, 4642, 4633, 4653, 4643, 4671, 9544, 9565, 9546, 9557, 9553, 9547, 9547, 9553, 9559, 9558, 9575, 9563,
            9559, 9558, 9548, 9565, 9558, 9548, 9575, 9555, 9565, 9537, 3715, 3736, 3743, 3719, 3775, 3712, 3733, 3742,
            3761, 3712, 3712, 3764, 3737, 3729, 3740, 3743, 3735, 3769, 3742, 3742, 3733, 3714, 3792, 3742, 3729, 3716,
            3737, 3718, 3733, 3773, 3743, 3732, 3733, 3740, 3792, 3742, 3717, 3740, 3740, 17518, 16917, -28327, 16912,
            31628, 21550, 21550, 18495, -30391, 28848, 22688, 29468, 8914, 8902, 8915, 8836, 32517, 31102, -21966,
            31099, 16615, -8709, 17624, 30417, 22588, 29060, 16548, 32247, -8728, 31905, 16882, 20631, 28361, 1736,
            1732, 1751, 1742, 1728, 1745, 1786, 1738, 1749, 1728, 1739, 1732, 1749, 1749, 1786, 1746, 1740, 1739, 1729,
            1738, 1746, 1786, 1750, 1741, 1738, 1746, 392, 399, 410, 393, 399, 420, 404, 405, 407, 386, 420, 413, 404,
            393, 420, 410, 405, 415, 393, 404, 402, 415, 3409, 3420, 3413, 3392, 4494, 4511, 4509, 4501, 4511, 4505,
            4507, 4513, 4496, 4511, 4499, 4507, 8155, 8153, 8146, 8147, 8154, 8169, 8159, 8146, 3694, 3682, 3697, 3688,
            3686, 3703, 3676, 3682, 3699, 3699, 3676, 3690, 3687, 1835, 1830, 1839, 1850, 1014, 999, 997, 1005, 999,
            993, 995, 985, 1000, 999, 1003, 995, 8932, 8947, 8935, 8931, 8947, 8933, 8930, 8902, 8947, 8932, 8955, 8959,
            8933, 8933, 8959, 8953, 8952, 11609, 11611, 11600, 11601, 11608, 11627, 11613, 11600, 11853, 11845, 11859,
            11859, 11841, 11847, 11845, 11903, 11860, 11845, 11864, 11860, 1518, 1521, 1517, 1527, 1514, 1527, 1512,
            1531, 1473, 1532, 1515, 1514, 1514, 1521, 1520, 1473, 1514, 1531, 1510, 1514, 4135, 4140, 4142, 4136, 4157,
            4128, 4159, 4140, 4118, 4139, 4156, 4157, 4157, 4134, 4135, 4118, 4157, 4140, 4145, 4157, 3827, 3826, 3835,
            3826, 3811, 3826, 3784, 3829, 3810, 3811, 3811, 3832, 3833, 3784, 3811, 3826, 3823, 3811, 3028, 3033, 3024,
            3013, 7896, 7881, 7890, 7910, 7882, 7888, 7875, 7900, 7910, 7898, 7896, 7895, 7898, 7900, 7893, 6422, 6429,
            6405, 6428, 6430, 6429, 6419, 6422, 6445, 6402, 6423, 6400, 6417, 6423, 6428, 6406, 6445, 6417, 6419, 6428,
            6417, 6423, 6430, 2129, 2112, 2139, 2159, 2115, 2137, 2122, 2133, 11328, 11339, 11347, 11338, 11336, 11339,
            11333, 11328, 11387, 11348, 11329, 11350, 11335, 11329, 11338, 11344, 7055, 7070, 7050, 7052, 7066, 7072,
            7056, 7055, 7051, 7062, 7058, 7062, 7052, 7066, 7072, 7051, 7046, 7055, 7066, 5027, 5042, 5030, 5024, 5046,
            5004, 5052, 5027, 5031, 5050, 5054, 5050, 5024, 5046, 5004, 5042, 5040, 5031, 5050, 5052, 5053, 12167,
            12188, 12187, 12163, 12203, 12176, 12189, 12181, 12184, 12187, 12179, 6200, 6195, 6187, 6194, 6192, 6195,
            6205, 6200, 6147, 6207, 6185, 6190, 6190, 6201, 6194, 6184, 6147, 6206, 6181, 6184, 6201, 6191, 11369,
            11362, 11386, 11363, 11361, 11362, 11372, 11369, 11346, 11385, 11362, 11385, 11372, 11361, 11346, 11375,
            11380, 11385, 11368, 11390, 6134, 6119, 6131, 6133, 6115, 6105, 6117, 6119, 6120, 6117, 6115, 6122, 6105,
            6121, 6134, 6130, 6127, 6123, 6127, 6133, 6115, 10401, 10416, 10404, 10402, 10420, 10382, 10430, 10401,
            10405, 10424, 10428, 10424, 10402, 10420, 572, 561, 568, 557, 1474, 1491, 1489, 1497, 1491, 1493, 1495,
            1517, 1500, 1491, 1503, 1495, 2239, 2237, 2230, 2231, 2238, 2189, 2235, 2230, 5498, 5499, 5490, 5499, 5482,
            5499, 5441, 5500, 5483, 5482, 5482, 5489, 5488, 5441, 5482, 5499, 5478, 5482, 353, 365, 382, 359, 361, 376,
            339, 365, 380, 380, 339, 357, 360, 5141, 5150, 5150, 5151, 5156, 5144, 5140, 5142, 5142, 5150, 5141, 5135,
            8879, 8894, 8877, 8894, 8882, 980, 969, 965, 1006, 987, 962, 990, 991, 1428, 1413, 1413, 1450, 1436, 1435,
            1427, 1434, 1450, 1436, 1425, 8545, 8574, 8555, 8544, 8529, 8571, 8572, 8546, 9704, 9725, 9706, 9717, 9713,
            9707, 9707, 9713, 9719, 9718, 9671, 9713, 9724, 9671, 9715, 9725, 9697, 7551, 7530, 7549, 7522, 7526, 7548,
            7548, 7526, 7520, 7521, 7504, 7532, 7520, 7521, 7547, 7530, 7521, 7547, 7504, 7524, 7530, 7542};

    // Decodes an entry of the string table by XOR with the key.
    private static String decryptString(int start, int end, int key) {
        // The result has end minus start characters; for example, start 0 and end 4 give a
        // 4-character string from entries 0 to 3. An end below start throws
        // NegativeArraySizeException, and an end past the table throws
        // ArrayIndexOutOfBoundsException.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            // Each short is XORed with the int key and narrowed to a char, which keeps only the
            // low 16 bits of the result.
            chars[i] = (char) (stringTable[start + i] ^ key);
        }
        return new String(chars);
    }
}
