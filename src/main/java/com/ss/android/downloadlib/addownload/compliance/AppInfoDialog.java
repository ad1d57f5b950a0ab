/*
 * A dialog over a host activity that summarises a held download (name, version, developer, icon),
 * links to the detail and privacy screens, and offers give-up and continue actions. The
 * constructor takes the ComplianceAppInfo from AppInfoCache once, by download id, and onCreate
 * dismisses straight away when there is none. dismiss is overridden to also finish the host
 * activity, so closing the dialog by the buttons, by a missing entry or by cancel (Dialog.cancel
 * ends in dismiss) closes that activity too. Every event carries the adId read from the cached
 * info.
 */
package com.ss.android.downloadlib.addownload.compliance;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.R;
import com.ss.android.downloadlib.addownload.AdDownloadHost;
import com.ss.android.downloadlib.addownload.model.ComplianceAppInfo;
import com.ss.android.downloadlib.guide.install.ClipImageView;
import com.ss.android.downloadlib.jump.JsonUtils;
import com.ss.android.socialbase.appdownloader.AppInstallHelper;

/**
 * 应用信息dialog
 */
public class AppInfoDialog extends Dialog {
    /**
     * Slices for the outer decode(): 0–2 the fallback text, 2–6 the version prefix, 6–10 the
     * developer prefix, 10–19 the developer fallback, 19–26 the icon background colour string, and
     * 26–44 the show event name.
     */
    private static short[] encodedStrings = {1791, 1791, 32081, 26677, 23790, -4093, 31797, 28900, -23760, -9169,
            20450, 25694, 24215, 28953, 31253, 18014, 19194, 17650, 24411, 611, 517, 514, 517, 514, 517, 514, 32254,
            32226, 32205, 32243, 32226, 32226, 32205, 32246, 32251, 32243, 32254, 32253, 32245, 32205, 32225, 32250,
            32253, 32229};

    /**
     * Looked up once when the dialog is built; null when the cache has no entry, which onCreate
     * checks.
     */
    private final ComplianceAppInfo appInfo;
    private final long downloadId;

    private TextView appNameView;
    private TextView versionView;
    private TextView developerView;
    private TextView detailView;
    private TextView privacyView;
    private TextView giveUpView;
    private ClipImageView iconView;
    private LinearLayout downloadLayout;

    private long adId;

    /**
     * Host activity: finished on every dismiss and handed to DownloadComplianceManager before the
     * detail or privacy screen starts.
     */
    private Activity activity;

    public AppInfoDialog(Activity activity, long downloadId) {
        super(activity);
        this.activity = activity;
        this.downloadId = downloadId;
        this.appInfo = AppInfoCache.getInstance().get(downloadId);
    }

    @Override
    public void dismiss() {
        // The dialog is dismissed first, then its host activity is finished, so no dismiss path
        // leaves the host open.
        super.dismiss();
        AppInstallHelper.finishActivity(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The early return skips window setup and initViews, both of which depend on appInfo.
        if (appInfo == null) {
            dismiss();
            return;
        }
        // Must come before setContentView, since Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ttdownloader_dialog_appinfo);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.ttdownloader_bg_transparent);
        }
        // dialog的样式可点
        this.setCancelable(true);
        // A touch outside or the back key cancels the dialog, which fires the cancel listener
        // below and then dismiss.
        this.setCanceledOnTouchOutside(true);

        // Set before initViews and the show event, because both read it.
        adId = appInfo.adId;
        initViews();
        ComplianceEventHelper.sendShowEvent(decode(26, 44, 32146), adId);
        // Fires only on cancel (back key or outside touch), not on the dismiss() calls made by the
        // buttons.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            private static short[] encodedStrings = {3393, 3421, 3442, 3404, 3421, 3421, 3442, 3401, 3396, 3404, 3393,
                    3394, 3402, 3442, 3406, 3404, 3395, 3406, 3400, 3393};

            @Override
            public void onCancel(DialogInterface dialog) {
                // 20 characters decoded with key 3373 give the cancel event name.
                ComplianceEventHelper.sendEvent(decode(0, 20, 3373), adId);
            }

            private static String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encodedStrings[start + index] ^ key);
                }
                return new String(chars);
            }
        });
    }

    private void initViews() {
        appNameView = findViewById(R.id.tv_app_name);
        versionView = findViewById(R.id.tv_app_version);
        developerView = findViewById(R.id.tv_app_developer);
        detailView = findViewById(R.id.tv_app_detail);
        privacyView = findViewById(R.id.tv_app_privacy);
        giveUpView = findViewById(R.id.tv_give_up);
        iconView = findViewById(R.id.iv_app_icon);
        downloadLayout = findViewById(R.id.ll_download);

        // Each text field passes the cached value and a fallback to JsonUtils.firstNotEmpty; name
        // and version share this fallback, and the developer line uses its own from slice 10–19.
        String fallbackText = decode(0, 2, 1746);
        appNameView.setText(JsonUtils.firstNotEmpty(new String[]{appInfo.appName, fallbackText}));
        versionView.setText(decode(2, 6, 3865)
                + JsonUtils.firstNotEmpty(new String[]{appInfo.versionName, fallbackText}));
        developerView.setText(decode(6, 10, 9013)
                + JsonUtils.firstNotEmpty(new String[]{appInfo.developerName, decode(10, 19, 4470)}));
        // An 8 dp corner radius is converted to pixels for the current screen density.
        iconView.setRoundRadius(JsonUtils.dip2Px(AdDownloadHost.getContext(), 8.0F));
        iconView.setBackgroundColor(Color.parseColor(decode(19, 26, 576)));

        // The icon arrives through a callback registered by download id; a null bitmap sends error
        // event 8 and leaves the icon showing only its background colour.
        ThumbnailCache.getInstance().attachCallback(downloadId, new ThumbnailCache.BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                if (bitmap != null) {
                    iconView.setImageBitmap(bitmap);
                } else {
                    ComplianceEventHelper.sendErrorEvent(8, adId);
                }
            }
        });

        detailView.setOnClickListener(new View.OnClickListener() {
            private static short[] encodedStrings = {-24706, -24734, -24755, -24717, -24734, -24734, -24755, -24714,
                    -24709, -24717, -24706, -24707, -24715, -24755, -24719, -24706, -24709, -24719, -24711, -24755,
                    -24714, -24713, -24730, -24717, -24709, -24706};

            @Override
            public void onClick(View v) {
                // The host is registered before launch, so AppDetailInfoActivity's download button
                // can close it through pollActivity; the dialog stays open behind the new screen.
                DownloadComplianceManager.getInstance().setActivity(activity);
                AppDetailInfoActivity.launch(activity, downloadId);
                ComplianceEventHelper.sendEvent(decode(0, 26, -24814), adId);
            }

            private static String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encodedStrings[start + index] ^ key);
                }
                return new String(chars);
            }
        });

        privacyView.setOnClickListener(new View.OnClickListener() {
            private static short[] encodedStrings = {-27539, -27535, -27554, -27552, -27535, -27535, -27554, -27547,
                    -27544, -27552, -27539, -27538, -27546, -27554, -27550, -27539, -27544, -27550, -27542, -27554,
                    -27535, -27533, -27544, -27529, -27552, -27550, -27528};

            @Override
            public void onClick(View v) {
                // Same registration as for the detail link, before the privacy screen starts.
                DownloadComplianceManager.getInstance().setActivity(activity);
                AppPrivacyPolicyActivity.launch(activity, downloadId);
                ComplianceEventHelper.sendEvent(decode(0, 27, -27647), adId);
            }

            private static String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encodedStrings[start + index] ^ key);
                }
                return new String(chars);
            }
        });

        giveUpView.setOnClickListener(new View.OnClickListener() {
            private static short[] encodedStrings = {-26831, -26835, -26878, -26820, -26835, -26835, -26878, -26823,
                    -26828, -26820, -26831, -26830, -26822, -26878, -26818, -26831, -26828, -26818, -26826, -26878,
                    -26822, -26828, -26837, -26824, -26840, -26835};

            @Override
            public void onClick(View v) {
                // Dismissing also finishes the host activity; the event still has its adId because
                // that value is held in a field.
                dismiss();
                ComplianceEventHelper.sendEvent(decode(0, 26, -26787), adId);
            }

            private static String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encodedStrings[start + index] ^ key);
                }
                return new String(chars);
            }
        });

        downloadLayout.setOnClickListener(new View.OnClickListener() {
            private static short[] encodedStrings = {-18136, -18124, -18149, -18139, -18124, -18124, -18149, -18144,
                    -18131, -18139, -18136, -18133, -18141, -18149, -18137, -18136, -18131, -18137, -18129, -18149,
                    -18144, -18133, -18125, -18134, -18136, -18133, -18139, -18144};

            @Override
            public void onClick(View v) {
                ComplianceEventHelper.sendEvent(decode(0, 28, -18108), adId);
                // The download resumes before the dialog and its host close.
                DownloadComplianceManager.getInstance().resumeDownload(adId);//继续下载
                dismiss();
            }

            private static String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encodedStrings[start + index] ^ key);
                }
                return new String(chars);
            }
        });
    }

    // XOR-decodes a slice of the encoded string table
    private static String decode(int start, int end, int key) {
        // Output length is end-start; decode(26, 44, …) turns indices 26 to 43 into 18 characters,
        // each short XORed with the key.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedStrings[start + index] ^ key);
        }
        return new String(chars);
    }
}
