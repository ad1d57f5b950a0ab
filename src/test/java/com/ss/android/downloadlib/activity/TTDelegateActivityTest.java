package com.ss.android.downloadlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.ss.android.ModuleHost;
import com.ss.android.download.api.config.PermissionCallback;
import com.ss.android.downloadlib.jump.PermissionReporter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TTDelegateActivityTest {
    @Test
    public void downloadDialogConfirmationIsReported() throws Exception {
        ModuleHost host = new ModuleHost(201);
        TTDelegateActivity.startDownloadDialog(host.adInfo);
        TTDelegateActivity activity = host.startNext(TTDelegateActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        int shown = host.events.events.size();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ModuleHost.settle();
        assertTrue(host.events.events.size() > shown);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void uriOpenViewsTheUri() {
        ModuleHost host = new ModuleHost(202);
        TTDelegateActivity.startUriOpen("https://example.com/page", host.adInfo);
        host.startNext(TTDelegateActivity.class);
        Intent view = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/page", view.getDataString());
    }

    @Test
    public void deepLinkOpenLaunchesThePackage() {
        ModuleHost host = new ModuleHost(203);
        TTDelegateActivity.startDeepLinkOpen(host.app.getPackageName(), host.adInfo);
        host.startNext(TTDelegateActivity.class);
        Intent launch = shadowOf(host.app).getNextStartedActivity();
        assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(host.app.getPackageName(), launch.getPackage());
    }

    @Test
    public void eventActionsReportTheirOpenAndFinish() {
        ModuleHost host = new ModuleHost(204);
        String url = "https://example.com/target";
        Runnable[] starters = {
                () -> TTDelegateActivity.startAppOpenEvent(url, 204, "{}", new JSONObject()),
                () -> TTDelegateActivity.startDownloadEvent(url, 204, "key"),
                () -> TTDelegateActivity.startAppJumpEvent(url, 204, "key"),
                () -> TTDelegateActivity.startPurchaseEvent(url, 204)};
        for (Runnable starter : starters) {
            int before = host.events.events.size();
            starter.run();
            TTDelegateActivity activity = host.startNext(TTDelegateActivity.class);
            assertTrue(host.events.events.size() > before);
            assertTrue(activity.isFinishing());
        }
    }

    /** A device on which some app takes every view intent. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class EveryIntentHandled extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        protected List<ResolveInfo> queryIntentActivities(Intent intent, int flags) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "com.example.store";
            info.activityInfo.name = "com.example.store.Open";
            return Collections.singletonList(info);
        }
    }

    @Test
    @Config(shadows = EveryIntentHandled.class)
    public void purchaseEventWithoutConfiguredAuthorityStillOpensItsUrl() {
        ModuleHost host = new ModuleHost(207);
        String url = "https://example.com/target";
        TTDelegateActivity.startPurchaseEvent(url, 207);
        host.startNext(TTDelegateActivity.class);
        Intent view = shadowOf(host.app).getNextStartedActivity();
        assertTrue(view.getDataString().endsWith(url));
    }

    @Test
    public void permissionResultGoesToTheRequester() {
        ModuleHost host = new ModuleHost(205);
        final String[] result = {null};
        PermissionReporter.listen("camera", new PermissionCallback() {
            @Override
            public void onGranted() {
                result[0] = "granted";
            }

            @Override
            public void onDenied(String permission) {
                result[0] = "denied " + permission;
            }
        });
        TTDelegateActivity.startPermissionRequest("camera", new String[]{Manifest.permission.CAMERA});
        TTDelegateActivity activity = host.startNext(TTDelegateActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("denied " + Manifest.permission.CAMERA, result[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void installGuideRunsItsCallback() {
        ModuleHost host = new ModuleHost(206);
        final boolean[] done = {false};
        TTDelegateActivity.startWithCallback(host.adInfo, () -> done[0] = true);
        TTDelegateActivity activity = host.startNext(TTDelegateActivity.class);
        assertTrue(done[0]);
        assertTrue(activity.isFinishing());
    }
}
