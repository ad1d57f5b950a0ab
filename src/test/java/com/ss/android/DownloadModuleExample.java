/*
 * Drives the download module once on a Robolectric device and prints what each entry point did,
 * with ModuleHost supplying the registered ad 7 and its shared event recorder. It binds a
 * listener, restarts, downloads by id, and then reads the downloader's task for the ad's URL,
 * which the last steps reuse. Each static TTDelegateActivity start is followed by host.startNext,
 * which builds the activity from the oldest queued intent. The calls must stay paired, because
 * each startNext consumes one intent. It ends with the compliance dialog and its pages, two
 * standalone dialog activities, a package-added broadcast and a retry job on the same task.
 */
package com.ss.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.job.JobParameters;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;

import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.download.api.download.DownloadStatusChangeListener;
import com.ss.android.download.api.model.DownloadShortInfo;
import com.ss.android.downloadlib.AdDownloadManager;
import com.ss.android.downloadlib.activity.TTDelegateActivity;
import com.ss.android.downloadlib.addownload.compliance.AppDetailInfoActivity;
import com.ss.android.downloadlib.addownload.compliance.AppInfoCache;
import com.ss.android.downloadlib.addownload.compliance.AppPrivacyPolicyActivity;
import com.ss.android.downloadlib.addownload.compliance.DownloadComplianceManager;
import com.ss.android.downloadlib.addownload.model.AdDownloadRegistry;
import com.ss.android.downloadlib.addownload.model.ComplianceAppInfo;
import com.ss.android.socialbase.appdownloader.DownloadReceiver;
import com.ss.android.socialbase.appdownloader.RetryJobSchedulerService;
import com.ss.android.socialbase.appdownloader.view.DownloadTaskDeleteActivity;
import com.ss.android.socialbase.appdownloader.view.JumpUnknownSourceActivity;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The ad SDK's part for the download module on a Robolectric device: sets up the host facade,
 * registers one ad's download model and drives the module's entry points, printing what each did.
 * mvn -B test -Dtest=DownloadModuleExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadModuleExample {
    @Test
    public void run() throws Exception {
        // Ad id 7 here must match the id passed to the manager, the event actions and the
        // compliance info below.
        ModuleHost host = new ModuleHost(7);
        String url = host.model.getDownloadUrl();
        AdDownloadManager manager = AdDownloadManager.getInstance();
        StringBuilder heard = new StringBuilder();
        // Appends, in call order, which of the three overridden callbacks fired; the printout
        // shows the result as heard.
        DownloadStatusChangeListener listener = new DownloadStatusChangeListener() {
            public void onIdle() {
                heard.append(" idle");
            }

            public void onDownloadStart(DownloadModel model, DownloadController controller) {
                heard.append(" start");
            }

            public void onInstalled(DownloadShortInfo info) {
                heard.append(" installed");
            }
        };

        System.out.println("bind: " + manager.bindDownload(host.app, 7, url, listener, 1));
        // Lets the bind's background and posted work finish before the restart.
        ModuleHost.settle();
        manager.restartDownload(7, host.eventConfig, host.controller);
        manager.downloadById(7);
        // The task is looked up by the ad's URL and is reused for the notification and retry steps
        // at the end.
        DownloadInfo task = Downloader.getInstance(host.app).getDownloadInfo(url, null);
        System.out.println("restart, download by id: listener heard" + heard + "; task " + task.getId() + " status " + task.getStatus()
                + "; events recorded " + host.events.events.size());
        // Unbinds with the same id and the same last argument as the bind.
        System.out.println("unbind: " + manager.unbindDownload(7, 1));
        System.out.println("open https URI as market: " + manager.tryOpenMarket(host.app, Uri.parse("https://example.com"), host.model, host.eventConfig, host.controller));
        // The market URI call is wrapped, so an ArrayIndexOutOfBoundsException from it is printed
        // and the run goes on.
        try {
            manager.tryOpenMarket(host.app, Uri.parse("market://details?id=" + host.model.getPackageName()), host.model, host.eventConfig, host.controller);
        } catch (ArrayIndexOutOfBoundsException e) {
            System.out.println("open market URI: throws " + e + " (its string table is empty)");
        }

        TTDelegateActivity.startPermissionRequest("camera", new String[]{android.Manifest.permission.CAMERA});
        // The built delegate's last permission request shows which permission it asked for.
        System.out.println("permission request: asked for " + shadowOf(host.startNext(TTDelegateActivity.class)).getLastRequestedPermission().requestedPermissions[0]);
        TTDelegateActivity.startUriOpen("https://example.com/page", host.adInfo);
        host.startNext(TTDelegateActivity.class);
        // The delegate itself starts an activity, so the next started intent is the one it opened.
        System.out.println("URI open: started " + shadowOf(host.app).getNextStartedActivity());
        TTDelegateActivity.startDownloadDialog(host.adInfo);
        host.startNext(TTDelegateActivity.class);
        // ShadowDialog returns the dialog shown most recently.
        System.out.println("download dialog: " + ShadowDialog.getLatestDialog().isShowing());
        TTDelegateActivity.startDeepLinkOpen(host.app.getPackageName(), host.adInfo);
        host.startNext(TTDelegateActivity.class);
        System.out.println("deep-link open: started " + shadowOf(host.app).getNextStartedActivity());
        // Counts only the events added by the four event actions, whatever the earlier steps
        // recorded.
        int before = host.events.events.size();
        TTDelegateActivity.startAppOpenEvent("https://example.com/a", 7, "{}", new JSONObject());
        host.startNext(TTDelegateActivity.class);
        TTDelegateActivity.startDownloadEvent("https://example.com/b", 7, "key");
        host.startNext(TTDelegateActivity.class);
        TTDelegateActivity.startAppJumpEvent("https://example.com/c", 7, "key");
        host.startNext(TTDelegateActivity.class);
        TTDelegateActivity.startPurchaseEvent("https://example.com/d", 7);
        host.startNext(TTDelegateActivity.class);
        System.out.println("four event actions: events recorded " + (host.events.events.size() - before));

        ComplianceAppInfo info = new ComplianceAppInfo();
        info.adId = 7;
        info.appName = "Demo app";
        info.privacyUrl = "about:blank";
        info.permissions.add(new Pair<>("Camera", "takes pictures"));
        // Compliance info for ad 7, with one permission pair and a privacy URL, is cached before
        // the request so that the request can find it.
        AppInfoCache.getInstance().put(info);
        // Takes the registry entry that ModuleHost saved for ad 7; the request starts the
        // delegate, which shows the dialog read next.
        DownloadComplianceManager.getInstance().processDownloadRequest(AdDownloadRegistry.getInstance().getEntry(7));
        host.startNext(TTDelegateActivity.class);
        Dialog compliance = ShadowDialog.getLatestDialog();
        System.out.println("compliance dialog: " + compliance.getClass().getSimpleName() + " showing " + compliance.isShowing());
        // A plain resumed activity to launch the pages from, each keyed by the info's dialog id; a
        // page counts as open if it is not finishing after setup.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AppDetailInfoActivity.launch(from, info.getDialogId());
        System.out.println("app detail page open: " + !host.startNext(AppDetailInfoActivity.class).isFinishing());
        AppPrivacyPolicyActivity.launch(from, info.getDialogId());
        System.out.println("privacy page open: " + !host.startNext(AppPrivacyPolicyActivity.class).isFinishing());

        // Both activities are built with no intent extras; the printout shows whether each
        // finishes at once.
        System.out.println("delete dialog: activity finishing " + Robolectric.buildActivity(DownloadTaskDeleteActivity.class).setup().get().isFinishing()
                + " (its extras and strings are looked up under hidden names)");
        System.out.println("unknown-source dialog: activity finishing " + Robolectric.buildActivity(JumpUnknownSourceActivity.class).setup().get().isFinishing()
                + " (its extras and strings are looked up under hidden names)");

        // Status and MIME type are set on the task before the broadcast; the listener registered
        // under its id keeps the last event code, or 0 if none arrives.
        task.setStatus(-3);
        task.setMimeType(ModuleHost.APK);
        int[] event = {0};
        Downloader.getInstance(host.app).setDownloadNotificationEventListener(task.getId(), new com.ss.android.socialbase.downloader.depend.IDownloadNotificationEventListener() {
            public String getNotifyProcessName() {
                return null;
            }

            public void onNotificationEvent(int e, DownloadInfo i, String packageName, String extra) {
                event[0] = e;
            }

            public boolean interceptAfterNotificationSuccess(boolean success) {
                return false;
            }
        });
        // The broadcast names the task's package in a package: URI, the form the system uses for
        // an installed app.
        new DownloadReceiver().onReceive(host.app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + task.getPackageName())));
        ModuleHost.settle();
        System.out.println("package added: notification event " + event[0] + " to the download of that app");

        task.setStatus(-2);
        // The job parameters carry the task's id as the job id, with every other argument null, 0
        // or false; the status printed afterwards shows what the job did to the task.
        Robolectric.buildService(RetryJobSchedulerService.class).create().get()
                .onStartJob(new JobParameters(null, null, task.getId(), null, null, null, 0, false, false, false, null, null, null));
        System.out.println("retry job: paused task now status " + task.getStatus());
    }
}
