/*
 * Sets up the download module's host for the example and the tests. Constructing a ModuleHost
 * wires the facade and the engine to the Robolectric application and registers one ad. The public
 * fields are the pieces callers reach for; events is the downloader handed to the facade, so its
 * list shows what was reported. task() adds a downloader record tied to the ad, startNext and
 * settle step the module's activities and threads, and switchesOn and every build settings
 * objects.
 */
package com.ss.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ss.android.downloadad.api.download.AdDownloadController;
import com.ss.android.downloadad.api.download.AdDownloadEventConfig;
import com.ss.android.downloadad.api.download.AdDownloadModel;
import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.addownload.AdDownloadHost;
import com.ss.android.downloadlib.addownload.WifiStatusReporter;
import com.ss.android.downloadlib.addownload.model.AdDownloadRegistry;
import com.ss.android.downloadlib.callback.DialogFactory;
import com.ss.android.downloadlib.callback.DownloadEventHandler;
import com.ss.android.downloadlib.callback.InnerEventDispatcher;
import com.ss.android.downloadlib.install.InstallGuideController;
import com.ss.android.socialbase.appdownloader.AppDownloadManager;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.setting.DownloadSetting;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The ad SDK's part, for the example and the tests: the host facade set up on the test
 * application with an event recorder, the module's callbacks and hooks registered with the app
 * downloader and the engine, and one ad's download model registered under its id.
 */
public final class ModuleHost {
    public static final String APK = "application/vnd.android.package-archive";
    /**
     * Taken from Robolectric, so a ModuleHost can only be built inside a Robolectric test.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    public final AdDownloadHost.EventRecorder events = new AdDownloadHost.EventRecorder();
    public final AdDownloadModel model;
    public final AdDownloadEventConfig eventConfig = new AdDownloadEventConfig.Builder()
            .setClickButtonTag("demo_ad").setIsEnableClickEvent(true).build();
    public final AdDownloadController controller = new AdDownloadController.Builder().build();
    public final DownloadAdInfo adInfo;

    public ModuleHost(long adId) {
        // The facade gets its context, empty settings and the recorder first. Then come the
        // engine's context, empty global settings, the app downloader's callback, dialog factory
        // and installer host, and the event and Wi-Fi status listeners, all before the model is
        // registered.
        AdDownloadHost.setContext(app);
        AdDownloadHost.setSettings(new JSONObject());
        AdDownloadHost.setDownloader(events);
        DownloadComponentManager.setAppContext(app);
        DownloadSetting.setGlobalSettings(new JSONObject());
        AppDownloadManager.getInstance().setDownloadCallback(new DownloadEventHandler(app));
        AppDownloadManager.getInstance().setDialogFactory(new DialogFactory());
        AppDownloadManager.getInstance().setInstallerHost(new InstallGuideController());
        DownloadComponentManager.setEventListener(new InnerEventDispatcher());
        Downloader.getInstance(app).setReserveWifiStatusListener(new WifiStatusReporter());
        // The model's fields derive from the id: for 7, the package is com.example.demo7 and the
        // URL ends in demo7.apk.
        model = new AdDownloadModel.Builder().setAdId(adId).setAppName("Demo").setPackageName("com.example.demo" + adId)
                .setDownloadUrl("https://example.com/demo" + adId + ".apk").setMimeType(APK).setLogExtra("{}").build();
        AdDownloadRegistry registry = AdDownloadRegistry.getInstance();
        // Model, event config and controller are filed under the same ad id; adInfo then bundles
        // the three and save stores it.
        registry.addModel(model);
        registry.addEventConfig(adId, eventConfig);
        registry.addController(adId, controller);
        adInfo = new DownloadAdInfo(model, eventConfig, controller);
        registry.save(adInfo);
    }

    /** A task record for the ad, as the downloader would keep it, with the given progress and status. */
    public DownloadInfo task(long curBytes, long totalBytes, int status) {
        // The record uses the model's URL and package and is saved as demo.apk in the app's files
        // directory.
        DownloadInfo info = new DownloadInfo.Builder(model.getDownloadUrl()).name("demo.apk")
                .savePath(app.getFilesDir().getPath()).packageName(model.getPackageName()).mimeType(APK).build();
        info.setCurBytes(curBytes);
        info.setTotalBytes(totalBytes);
        info.setStatus(status);
        // The record goes to the downloader first, and then its id is linked to adInfo so the ad
        // can find this task.
        Downloader.getInstance(app).updateDownloadInfo(info);
        adInfo.setDownloadId(info.getId());
        return info;
    }

    /** Builds, up to resumed, the activity the module started last. */
    public <T extends Activity> T startNext(Class<T> type) {
        // Consumes the oldest started intent, so each call pairs with exactly one start made by
        // the module.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lets the module's worker threads finish and runs what they posted to the main thread. */
    public static void settle() throws InterruptedException {
        // 25 rounds of a 20 ms sleep give the worker threads at least 500 ms in all; idling the
        // main looper every round also runs whatever they post midway.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Settings in which every switch (a key read with default 0) is on and other values keep their defaults. */
    public static JSONObject switchesOn() {
        return new JSONObject() {
            @Override
            public int optInt(String name, int fallback) {
                // optInt("k", 0) gives 1 and optInt("k", 5) gives 5; only this two-argument optInt
                // changes, and the object holds no keys.
                return fallback == 0 ? 1 : fallback;
            }
        };
    }

    /** Settings in which every key holds the value. */
    public static JSONObject every(final Object value) {
        return new JSONObject() {
            @Override
            public Object opt(String name) {
                // Any name, even one never put, yields value: every(3).opt("x") is 3. Nothing is
                // stored, so keys() stays empty.
                return value;
            }
        };
    }
}
