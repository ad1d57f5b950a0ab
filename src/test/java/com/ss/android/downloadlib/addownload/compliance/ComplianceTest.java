/*
 * Tests for the download compliance flow. App information is stored in AppInfoCache under an ad
 * id. DownloadComplianceManager uses it to open an AppInfoDialog through TTDelegateActivity. The
 * detail and privacy activities load the same information by its dialog id. The last test covers
 * isDeepLinkRestricted, which reads switches and a URL pattern from AdDownloadHost's settings.
 */
package com.ss.android.downloadlib.addownload.compliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.util.Pair;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.openadsdk.R;
import com.ss.android.ModuleHost;
import com.ss.android.download.api.model.DeepLink;
import com.ss.android.downloadad.api.download.AdDownloadModel;
import com.ss.android.downloadlib.DownloadRequestManager;
import com.ss.android.downloadlib.activity.TTDelegateActivity;
import com.ss.android.downloadlib.addownload.AdDownloadHost;
import com.ss.android.downloadlib.addownload.model.AdDownloadRegistry;
import com.ss.android.downloadlib.addownload.model.ComplianceAppInfo;
import com.ss.android.socialbase.downloader.downloader.Downloader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ComplianceTest {
    /**
     * Caches an entry for the ad id with a name, an about:blank privacy URL and one permission
     * pair, and returns it so a test can use its dialog id.
     */
    private static ComplianceAppInfo cache(long adId) {
        ComplianceAppInfo info = new ComplianceAppInfo();
        info.adId = adId;
        info.appName = "Demo app";
        info.privacyUrl = "about:blank";
        info.permissions.add(new Pair<>("Camera", "takes pictures"));
        AppInfoCache.getInstance().put(info);
        return info;
    }

    @Test
    public void dialogShowsTheAppInfoTheManagerFound() {
        ModuleHost host = new ModuleHost(301);
        cache(301);
        // processDownloadRequest returns true once it finds cached information for the registry's
        // entry of this ad and queues the dialog.
        assertTrue(DownloadComplianceManager.getInstance().processDownloadRequest(AdDownloadRegistry.getInstance().getEntry(301)));
        host.startNext(TTDelegateActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AppInfoDialog && dialog.isShowing());
        assertEquals("Demo app", ((TextView) dialog.findViewById(R.id.tv_app_name)).getText().toString());
    }

    @Test
    public void dialogWithoutAppInfoClosesItsActivity() {
        ModuleHost host = new ModuleHost(302);
        // Nothing was cached under -302. With no information to show, the activity closes without
        // a dialog.
        TTDelegateActivity.startComplianceDialog(-302);
        TTDelegateActivity activity = host.startNext(TTDelegateActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void detailPageListsThePermissionsAndItsButtonStartsTheDownload() {
        ModuleHost host = new ModuleHost(303);
        // The model is bound to the request manager so that the detail page's download button has
        // a download to start.
        DownloadRequestManager.getInstance(host.app).bind(host.app, 1, null, host.model);
        ComplianceAppInfo info = cache(303);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        DownloadComplianceManager.getInstance().setActivity(from);
        AppDetailInfoActivity.launch(from, info.getDialogId());
        AppDetailInfoActivity detail = host.startNext(AppDetailInfoActivity.class);
        // One list row, matching the single Camera pair cached above.
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.permission_list)).getAdapter().getItemCount());

        detail.findViewById(R.id.ll_download).performClick();
        assertNotNull(Downloader.getInstance(host.app).getDownloadInfo(host.model.getDownloadUrl(), null));
        assertTrue(detail.isFinishing() && from.isFinishing());
    }

    @Test
    public void privacyPageLoadsThePolicy() {
        ModuleHost host = new ModuleHost(304);
        ComplianceAppInfo info = cache(304);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AppPrivacyPolicyActivity.launch(from, info.getDialogId());
        AppPrivacyPolicyActivity page = host.startNext(AppPrivacyPolicyActivity.class);
        // Robolectric's WebView shadow records the last URL loaded. The page loads the cached
        // privacy URL unchanged.
        assertEquals("about:blank", shadowOf((WebView) page.findViewById(R.id.privacy_webview)).getLastLoadedUrl());
    }

    @Test
    public void deepLinkIsRestrictedWhenItsWebUrlLeavesTheAllowedPattern() {
        new ModuleHost(305);
        AdDownloadHost.setSettings(new JSONObject() {
            @Override
            public int optInt(String name) {
                return 1;
            }

            @Override
            public String optString(String name, String fallback) {
                return "https://allowed\\..*";
            }
        });
        DownloadComplianceManager manager = DownloadComplianceManager.getInstance();
        // A deep link is restricted only when the model is an ad, its web URL is set and that URL
        // does not match the pattern. The non-ad model and the null URL both give false.
        assertFalse(manager.isDeepLinkRestricted(model(true, "https://allowed.example/app")));
        assertTrue(manager.isDeepLinkRestricted(model(true, "https://other.example/app")));
        assertFalse(manager.isDeepLinkRestricted(model(false, "https://other.example/app")));
        assertFalse(manager.isDeepLinkRestricted(model(true, null)));
        // With empty settings the switch reads 0, so even the URL that did not match is no longer
        // restricted.
        AdDownloadHost.setSettings(new JSONObject());
        assertFalse(manager.isDeepLinkRestricted(model(true, "https://other.example/app")));
    }

    private static AdDownloadModel model(boolean ad, String webUrl) {
        // Only the deep link's web URL is set; its other two parts are null.
        return new AdDownloadModel.Builder().setIsAd(ad).setDeepLink(new DeepLink(null, webUrl, null)).build();
    }
}
