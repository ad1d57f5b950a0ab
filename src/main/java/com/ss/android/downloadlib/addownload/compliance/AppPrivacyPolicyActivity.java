/*
 * Shows an app's privacy policy page in a WebView for a download held for compliance. launch()
 * puts the download id into the Intent; onCreate runs loadData, which fetches the
 * ComplianceAppInfo from AppInfoCache and takes its privacyUrl, or a URL from the host settings
 * when that is empty, and finishes the activity when no entry exists. initViews then configures
 * the WebView, lets it navigate in place only for two schemes, handles loss of the render process,
 * removes three named JavaScript interfaces and finally loads the URL. The back button and the
 * back key send events tagged with the cached adId.
 */
package com.ss.android.downloadlib.addownload.compliance;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.bytedance.sdk.openadsdk.R;
import com.ss.android.downloadlib.addownload.AdDownloadHost;
import com.ss.android.downloadlib.addownload.model.ComplianceAppInfo;
import com.ss.android.downloadlib.jump.DownloadLogger;
import com.ss.android.socialbase.appdownloader.AppInstallHelper;

/**
 * 应用隐私政策页面
 */
public class AppPrivacyPolicyActivity extends Activity {
    /**
     * Slices for the outer decode(): 0–11 the extra that launch writes, 11–31, 31–44 and 44–66 the
     * interface names removed from the WebView, 66–77 the extra that loadData reads, 77–98 a
     * settings key, 98–176 its default URL, and 176–202 the back-key event name.
     */
    private static short[] encodedStrings = {2199, 2182, 2182, 2217, 2207, 2200, 2192, 2201, 2217, 2207, 2194, 4827,
            4813, 4809, 4826, 4811, 4800, 4842, 4807, 4816, 4834, 4809, 4830, 4809, 4842, 4826, 4801, 4812, 4815, 4813,
            4855, 3236, 3238, 3238, 3232, 3254, 3254, 3244, 3239, 3244, 3241, 3244, 3249, 3260, 496, 498, 498, 500, 482,
            482, 504, 499, 504, 509, 504, 485, 488, 453, 483, 496, 487, 500, 483, 482, 496, 509, 7433, 7448, 7448, 7479,
            7425, 7430, 7438, 7431, 7479, 7425, 7436, 2836, 2833, 2858, 2821, 2823, 2844, 2819, 2836, 2838, 2828, 2858,
            2839, 2836, 2838, 2846, 2816, 2821, 2858, 2816, 2823, 2841, 5122, 5150, 5150, 5146, 5145, 5200, 5189, 5189,
            5145, 5132, 5212, 5191, 5150, 5150, 5129, 5134, 5124, 5191, 5150, 5125, 5145, 5188, 5146, 5145, 5150, 5131,
            5150, 5146, 5188, 5129, 5125, 5127, 5189, 5125, 5128, 5120, 5189, 5131, 5134, 5191, 5150, 5135, 5150, 5144,
            5123, 5145, 5191, 5145, 5123, 5150, 5135, 5189, 5146, 5135, 5144, 5145, 5125, 5124, 5131, 5126, 5191, 5146,
            5144, 5123, 5148, 5131, 5129, 5139, 5191, 5146, 5131, 5133, 5135, 5188, 5122, 5150, 5127, 5126, -6672,
            -6676, -6717, -6659, -6676, -6676, -6717, -6676, -6674, -6667, -6678, -6659, -6657, -6683, -6717, -6657,
            -6672, -6667, -6657, -6665, -6717, -6657, -6672, -6669, -6673, -6663};

    private ImageView backButton;
    private WebView webView;
    /**
     * Set by loadData before initViews loads it; never left empty once loadData returns true, as
     * long as the settings lookup yields a value.
     */
    private String policyUrl;

    /**
     * Copied from the cached info and attached to both back events.
     */
    private long adId;
    private long downloadId;

    /**
     * Must run after loadData, since it ends by loading policyUrl.
     */
    private void initViews() {
        backButton = findViewById(R.id.iv_privacy_back);
        webView = findViewById(R.id.privacy_webview);

        backButton.setOnClickListener(new View.OnClickListener() {
            private static short[] encodedStrings = {-27799, -27787, -27814, -27804, -27787, -27787, -27814, -27787,
                    -27785, -27796, -27789, -27804, -27802, -27780, -27814, -27802, -27799, -27796, -27802, -27794,
                    -27814, -27802, -27799, -27798, -27786, -27808};

            @Override
            public void onClick(View v) {
                // 26 characters decoded with key -27899 give the back-button event name, sent
                // before finish().
                ComplianceEventHelper.sendEvent(decode(0, 26, -27899), adId);
                finish();
            }

            private static String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encodedStrings[start + index] ^ key);
                }
                return new String(chars);
            }
        });

        // All settings are applied before loadUrl. JavaScript and DOM storage are on, mixed
        // content is always allowed, file access and saved passwords are off, and wide-viewport
        // overview mode fits the page to the screen width. Pinch zoom works, but the on-screen
        // zoom buttons are hidden.
        WebSettings settings = webView.getSettings();
        settings.setDefaultFontSize(16);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setSavePassword(false);
        settings.setAllowFileAccess(false);

        webView.setWebViewClient(new WebViewClient() {
            // Slices 0–4 and 4–9 are the two schemes loaded in place, and slices 9–85 and 85–123
            // are the log lines for a render process that exited without or with a crash.
            private static short[] encodedStrings = {5946, 5926, 5926, 5922, 3931, 3911, 3911, 3907, 3904, -21722,
                    -21748, -21754, -21759, -21744, -21736, -21675, -21730, -21732, -21735, -21735, -21744, -21743,
                    -21675, -21759, -21731, -21744, -21675, -21726, -21744, -21737, -21725, -21732, -21744, -21758,
                    -21675, -21753, -21744, -21733, -21743, -21744, -21753, -21732, -21733, -21742, -21675, -21755,
                    -21753, -21734, -21738, -21744, -21754, -21754, -21675, -21759, -21734, -21675, -21753, -21744,
                    -21738, -21735, -21740, -21732, -21736, -21675, -21736, -21744, -21736, -21734, -21753, -21748,
                    -21669, -21675, -21721, -21744, -21738, -21753, -21744, -21740, -21759, -21732, -21733, -21742,
                    -21669, -21669, -21669, -19733, -19753, -19750, -19809, -19736, -19750, -19747, -19735, -19754,
                    -19750, -19768, -19809, -19763, -19750, -19759, -19749, -19750, -19763, -19754, -19759, -19752,
                    -19809, -19761, -19763, -19760, -19748, -19750, -19764, -19764, -19809, -19748, -19763, -19746,
                    -19764, -19753, -19750, -19749, -19810};

            // Request-based overload used from API 21; the String overload serves older releases,
            // and both defer to isExternalScheme.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                return isExternalScheme(uri);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                return isExternalScheme(uri);
            }

            // Returning true makes the WebView skip the load and nothing else opens it; a URL with
            // no scheme gives null, matches neither string, and is skipped too.
            private boolean isExternalScheme(Uri uri) {
                String scheme = uri.getScheme();
                return !decode(0, 4, 5970).equals(scheme) && !decode(4, 9, 3891).equals(scheme);
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // The RenderProcessGoneDetail handling is available only from API 26, so earlier
                // releases defer to the default behaviour.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    return super.onRenderProcessGone(view, detail);
                } else {
                    if (!detail.didCrash()) {
                        DownloadLogger.log(decode(9, 85, -21643));
                    } else {
                        DownloadLogger.log(decode(85, 123, -19777));
                    }
                    // The dead WebView is detached from its parent and destroyed; returning true
                    // tells the system the app has dealt with it, so the process is not killed.
                    // The webView field still points to the destroyed view afterwards.
                    if (view != null) {
                        ViewGroup viewGroup = (ViewGroup) view.getParent();
                        viewGroup.removeView(view);
                        view.destroy();
                    }
                }
                return true;
            }

            private static String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encodedStrings[start + index] ^ key);
                }
                return new String(chars);
            }
        });

        // Runs before loadUrl, so the page never sees these interface names.
        removeJsInterfaces(webView);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        webView.loadUrl(policyUrl);
    }

    @Override
    public void onBackPressed() {
        // The back key sends the event from slice 176–202, then the default handling finishes the
        // activity.
        ComplianceEventHelper.sendEvent(decode(176, 202, -6756), adId);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ttdownloader_activity_app_privacy_policy);
        // A false result means AppInfoCache has no entry for the id, and the activity closes
        // without building any views.
        if (loadData()) {
            initViews();
        } else {
            AppInstallHelper.finishActivity(AppPrivacyPolicyActivity.this);
        }
    }

    public static void launch(Activity from, long downloadId) {
        Intent intent = new Intent(from, AppPrivacyPolicyActivity.class);
        intent.putExtra(decode(0, 11, 2294), downloadId);
        from.startActivity(intent);
    }

    private boolean loadData() {
        // A missing extra gives id 0, which normally finds no cache entry.
        downloadId = getIntent().getLongExtra(decode(66, 77, 7528), 0);

        ComplianceAppInfo appInfo = AppInfoCache.getInstance().get(downloadId);
        if (appInfo == null) {
            return false;
        }
        adId = appInfo.adId;
        policyUrl = appInfo.privacyUrl;
        // TextUtils.isEmpty treats both null and "" as empty; the replacement is the settings
        // value under the slice 77–98 key, with the slice 98–176 URL passed as the default.
        if (TextUtils.isEmpty(policyUrl)) {
            // default values
            policyUrl = AdDownloadHost.getSettings().optString(
                    decode(77, 98, 2933),
                    decode(98, 176, 5226));
        }
        return true;
    }

    private void removeJsInterfaces(WebView webView) {
        // One try covers all three calls, so a throw from an earlier removal skips the later ones,
        // and nothing is reported.
        try {
            webView.removeJavascriptInterface(decode(11, 31, 4776));
            webView.removeJavascriptInterface(decode(31, 44, 3269));
            webView.removeJavascriptInterface(decode(44, 66, 401));
        } catch (Throwable ignored) {
        }

    }

    // XOR-decodes a slice of the encoded string table
    private static String decode(int start, int end, int key) {
        // Builds end-start characters, each short XORed with the key; decode(98, 176, …) reads 78
        // entries, from index 98 to index 175.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedStrings[start + index] ^ key);
        }
        return new String(chars);
    }
}
