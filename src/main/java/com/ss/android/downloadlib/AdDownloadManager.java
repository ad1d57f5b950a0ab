/*
 * Routes ad download clicks and app-market links to a shared download request manager, through one
 * process-wide instance. Click handling first checks AdDownloadRegistry. A known id is resumed or
 * restarted with stored or supplied configs. A new model is bound, given fallback configs, and
 * then either started at once or put behind a confirmation dialog whose buttons start the download
 * and send events. Market URIs get a controller chosen from the model's state and are registered
 * so later id lookups find them; the app-jump result then decides the return value and the events
 * sent.
 */
package com.ss.android.downloadlib;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;

import com.ss.android.download.api.config.IDownloadButtonClickListener;
import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.download.api.download.DownloadStatusChangeListener;
import com.ss.android.download.api.download.EmptyDownloadController;
import com.ss.android.download.api.download.EmptyDownloadEventConfig;
import com.ss.android.download.api.model.DownloadAlertDialogInfo;
import com.ss.android.download.api.util.MarketUriUtils;
import com.ss.android.downloadad.api.IAdDownloadManager;
import com.ss.android.downloadad.api.download.AdDownloadController;
import com.ss.android.downloadad.api.download.AdDownloadEventConfig;
import com.ss.android.downloadad.api.download.AdDownloadModel;
import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.addownload.AdChecker;
import com.ss.android.downloadlib.addownload.AdDownloadHost;
import com.ss.android.downloadlib.addownload.compliance.DownloadComplianceManager;
import com.ss.android.downloadlib.addownload.model.AdDownloadRegistry;
import com.ss.android.downloadlib.addownload.model.AdDownloadEntry;
import com.ss.android.downloadlib.addownload.model.DownloadInstallInfo;
import com.ss.android.downloadlib.event.AdEventSender;
import com.ss.android.downloadlib.install2.ClickActionHandler;
import com.ss.android.downloadlib.jump.DownloadLogger;
import com.ss.android.downloadlib.jump.AppJumpHelper;
import com.ss.android.downloadlib.jump.JsonUtils;
import com.ss.android.downloadlib.schedule.DialogScheduler;
import com.ss.android.socialbase.downloader.setting.DownloadSetting;

import org.json.JSONObject;

public class AdDownloadManager implements IAdDownloadManager {

    /**
     * Double-checked locking singleton; volatile makes sure a thread that sees a non-null
     * reference also sees the constructed instance.
     */
    private static volatile AdDownloadManager instance = null;
    /**
     * Receives every bind, unbind and button-click call this class makes; it is fetched once, in
     * the constructor.
     */
    private DownloadRequestManager downloader;
    /**
     * Log tag passed to DownloadLogger when the confirmation dialog is about to be shown.
     */
    private static String TAG = "";
    /**
     * Shared table read by decodeString; each caller names a slice of it and an XOR key.
     */
    private static short[] KEYS = {};

    /**
     * Reads the host context at construction, so AdDownloadHost must already hold a context when
     * getInstance is first called.
     */
    private AdDownloadManager() {
        downloader = DownloadRequestManager.getInstance(AdDownloadHost.getContext());
    }

    public static AdDownloadManager getInstance() {
        if (instance == null) {
            synchronized (AdDownloadManager.class) {
                if (instance == null) {
                    instance = new AdDownloadManager();
                }
            }
        }
        return instance;
    }


    @Override
    public Dialog showDownloadDialog(final Context context, final String url, final boolean isNeedShowComplianceDialog, final DownloadModel downloadModel, final DownloadEventConfig diversionEventConfig, final DownloadController diversionController, final DownloadStatusChangeListener downloadStatusChangeListener, final int linkMode) {
        // Forwards with reStartForce false and no try-open listener.
        return showDownloadDialog(context, url, isNeedShowComplianceDialog, downloadModel, diversionEventConfig, diversionController, downloadStatusChangeListener, linkMode, false);
    }

    @Override
    public Dialog showDownloadDialog(Context context, String url, boolean isNeedShowComplianceDialog, DownloadModel downloadModel, DownloadEventConfig diversionEventConfig, DownloadController diversionController, DownloadStatusChangeListener downloadStatusChangeListener, int linkMode, IDownloadButtonClickListener tryOpenClickListener) {
        // Keeps the caller's listener but forces reStartForce to false.
        return createDownloadDialog(context, url, isNeedShowComplianceDialog, downloadModel, diversionEventConfig, diversionController, downloadStatusChangeListener, linkMode, false, tryOpenClickListener);
    }

    public Dialog showDownloadDialog(final Context context, final String url, final boolean isNeedShowComplianceDialog, final DownloadModel downloadModel, final DownloadEventConfig diversionEventConfig, final DownloadController diversionController, final DownloadStatusChangeListener downloadStatusChangeListener, final int linkMode, final boolean reStartForce) {
        // The only public entry point here that lets a caller force a restart of an already
        // registered id.
        return createDownloadDialog(context, url, isNeedShowComplianceDialog, downloadModel, diversionEventConfig, diversionController, downloadStatusChangeListener, linkMode, reStartForce, null);
    }

    /**
     * Hands the click to DialogScheduler.execute as a task and returns the dialog the task yields,
     * which may be null.
     */
    public Dialog createDownloadDialog(final Context context, final String url, final boolean isNeedShowComplianceDialog, final DownloadModel downloadModel, final DownloadEventConfig diversionEventConfig, final DownloadController diversionController, final DownloadStatusChangeListener downloadStatusChangeListener, final int linkMode, final boolean reStartForce, final IDownloadButtonClickListener tryOpenClickListener) {
        return DialogScheduler.execute(new DialogScheduler.Task<Dialog>() {
            @Override
            public Dialog run() {
                return handleDownloadClick(context, url, isNeedShowComplianceDialog, downloadModel, diversionEventConfig,
                        diversionController, downloadStatusChangeListener, linkMode, reStartForce, tryOpenClickListener);
            }
        });
    }

    /**
     * Precondition: downloadModel must be non-null, because its id is read before any check.
     * Returns a dialog only when a confirmation is shown; every other path returns null.
     */
    public Dialog handleDownloadClick(Context context, String url, boolean isNeedShowComplianceDialog, final DownloadModel downloadModel, DownloadEventConfig diversionEventConfig, DownloadController diversionController, DownloadStatusChangeListener downloadStatusChangeListener, int linkMode, boolean reStartForce, IDownloadButtonClickListener tryOpenClickListener) {
        // An id already known to the registry skips binding and dialogs entirely; it is either
        // restarted with the caller's configs or resumed from the stored ones.
        if (hasDownloadModel(downloadModel.getId())) {
            if (reStartForce) {
                restartDownload(downloadModel.getId(), diversionEventConfig, diversionController);
            } else {
                downloadById(downloadModel.getId());
            }
            return null;
        }
        // With no context or an empty download URL, nothing is bound or started and null is
        // returned.
        if (context != null && !TextUtils.isEmpty(downloadModel.getDownloadUrl())) {
            downloader.bind(context, linkMode, downloadStatusChangeListener, downloadModel);
            // The caller's config comes first and a freshly built default second, so a null
            // argument falls back to the default.
            final DownloadEventConfig eventConfig = JsonUtils.firstNonNull(new DownloadEventConfig[]{diversionEventConfig, getDefaultEventConfig()});
            final DownloadController controller = JsonUtils.firstNonNull(new DownloadController[]{diversionController, createDefaultController()});
            // This mutates the chosen config object, which may be the caller's own instance.
            eventConfig.setDownloadScene(1);
            // The plain | evaluates both sides; directDownload is true when the settings value is
            // 1 or the caller passed isNeedShowComplianceDialog as true.
            boolean directDownload = AdDownloadHost.getSettings().optInt(decodeString(254, 271, 6052), 0) == 1 | isNeedShowComplianceDialog;
            // Start the download right away instead of asking for confirmation
            if (!controller.enableShowComplianceDialog() || !DownloadComplianceManager.getInstance().isDeepLinkRestricted(downloadModel) ? directDownload : true) {
                // This is the only call in this class that passes the try-open listener on to
                // performButtonClick.
                downloader.performButtonClick(downloadModel.getDownloadUrl(), downloadModel.getId(), 2, eventConfig, controller, tryOpenClickListener);
                return null;
            }
            DownloadLogger.log(TAG, decodeString(271, 308, 664) + downloadModel.getDownloadUrl(), null);
            // The dialog title is the model's name; message and button texts come from
            // decodeString slices.
            Dialog dialog = AdDownloadHost.getDialogFactory().showDialog(new DownloadAlertDialogInfo.Builder(context)
                    .setTitle(downloadModel.getName())
                    .setMessage(decodeString(308, 318, 735))
                    .setPositiveText(decodeString(318, 320, 9589))
                    .setNegativeText(decodeString(320, 322, 9112))
                    .setClickListener(new DownloadAlertDialogInfo.OnDialogClickListener() {
                        // Table used by decodeLabel for the three event names this listener sends.
                        private static short[] LABELS = {};

                        @Override
                        public void onPositiveClick(DialogInterface dialogInterface) {
                            // The positive button starts the same download as the direct path, but
                            // without the try-open listener.
                            downloader.performButtonClick(downloadModel.getDownloadUrl(), downloadModel.getId(), 2, eventConfig, controller);
                            AdEventSender.getInstance().sendModelEvent(decodeLabel(0, 31, 8833), downloadModel, eventConfig, controller);
                            dialogInterface.dismiss();
                        }

                        @Override
                        public void onNegativeClick(DialogInterface dialogInterface) {
                            // Declining only reports an event and closes the dialog; nothing is
                            // started.
                            AdEventSender.getInstance().sendModelEvent(decodeLabel(31, 61, 3458), downloadModel, eventConfig, controller);
                            dialogInterface.dismiss();
                        }

                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            // Cancelling reports its own event but does not dismiss, since the
                            // dialog is already being cancelled.
                            AdEventSender.getInstance().sendModelEvent(decodeLabel(61, 91, 10249), downloadModel, eventConfig, controller);
                        }

                        // Builds a string of length end - start by XORing each LABELS entry in
                        // [start, end) with key.
                        private static String decodeLabel(int start, int end, int key) {
                            char[] chars = new char[end - start];
                            for (int i = 0; i < end - start; i++) {
                                chars[i] = (char) (LABELS[start + i] ^ key);
                            }
                            return new String(chars);
                        }
                    })
                    .setDialogType(0)
                    .build());
            // Sent after showDialog returns, so this event follows the dialog request whether or
            // not a dialog object came back.
            AdEventSender.getInstance().sendModelEvent(decodeString(322, 350, 5616), downloadModel, eventConfig, controller);
            return dialog;
        }
        return null;
    }

    @Override
    public boolean bindDownload(Context context, long id, String url, DownloadStatusChangeListener listener, int linkMode) {
        DownloadModel downloadModel;
        DownloadAdInfo downloadAdInfo = AdDownloadRegistry.getInstance().getAdInfo(id);
        if (downloadAdInfo != null) {
            downloader.bind(context, linkMode, listener, downloadAdInfo.getDownloadModel());
            return true;
        }
        downloadModel = AdDownloadRegistry.getInstance().getDownloadModel(id);
        if (downloadModel != null) {
            downloader.bind(context, linkMode, listener, downloadModel);
            return true;
        }
        return false;
    }

    @Override
    public boolean unbindDownload(long id, int linkMode) {
        DownloadModel downloadModel;
        if ((downloadModel = AdDownloadRegistry.getInstance().getDownloadModel(id)) != null) {
            downloader.unbind(downloadModel.getDownloadUrl(), linkMode);
            return true;
        }
        return false;
    }

    /**
     * The model is taken from the registry first and from the ad info second; an id with neither
     * is ignored.
     */
    public void restartDownload(long id, DownloadEventConfig diversionEventConfig, DownloadController diversionController) {
        DownloadModel model = AdDownloadRegistry.getInstance().getDownloadModel(id);
        DownloadAdInfo info = AdDownloadRegistry.getInstance().getAdInfo(id);
        if (model == null) {
            if (info != null) {
                model = info.getDownloadModel();
            }
        }
        if (model == null) {
            return;
        }

        // The caller's configs are used only when both are real; a null or Empty placeholder in
        // either one falls back to the stored configs in downloadById.
        if (diversionEventConfig == null || diversionController == null || diversionEventConfig instanceof EmptyDownloadEventConfig || diversionController instanceof EmptyDownloadController) {
            downloadById(id);
            return;
        }

        // Mutates the caller's event config before starting.
        diversionEventConfig.setDownloadScene(1);
        downloader.performButtonClick(model.getDownloadUrl(), id, 2, diversionEventConfig, diversionController);
    }

    /**
     * Starts or resumes a registered id with the event config and controller stored for it, and
     * fills in replacements when they are absent.
     */
    public void downloadById(long id) {
        DownloadModel model = AdDownloadRegistry.getInstance().getDownloadModel(id);
        DownloadAdInfo info = AdDownloadRegistry.getInstance().getAdInfo(id);
        if (model == null) {
            if (info != null) {
                model = info.getDownloadModel();
            }
        }
        if (model == null) {
            return;
        }
        DownloadEventConfig eventConfig = AdDownloadRegistry.getInstance().getEventConfig(id);
        DownloadController controller = AdDownloadRegistry.getInstance().getController(id);

        // Empty placeholders count as absent, so they get replaced below instead of being passed
        // on.
        if (eventConfig instanceof EmptyDownloadEventConfig) {
            eventConfig = null;
        }

        if (controller instanceof EmptyDownloadController) {
            controller = null;
        }

        // Without ad info, the static defaults fill any gap. With ad info, a config is built from
        // its button tag, refer and v3 flag, and the controller comes from the ad info itself.
        if (info == null) {
            if (eventConfig == null) {
                eventConfig = getDefaultEventConfig();
            }
            if (controller == null) {
                controller = createDefaultController();
            }
        } else {
            if (eventConfig == null) {
                eventConfig = new AdDownloadEventConfig.Builder()
                        .setClickButtonTag(info.getClickButtonTag())
                        .setRefer(info.getRefer())
                        .setIsEnableV3Event(info.getV3Event())
                        .setIsEnableClickEvent(false)
                        .setClickStartLabel(decodeString(350, 368, 7648))
                        .setClickPauseLabel(decodeString(368, 386, 7638))
                        .setClickContinueLabel(decodeString(386, 407, 3794))
                        .setClickInstallLabel(decodeString(407, 427, 4334))
                        .setStorageDenyLabel(decodeString(427, 446, 116))
                        .build();
            }
            if (controller == null) {
                controller = info.getDownloadController();
            }
        }

        // Every path through here marks the config with scene 1 before the click.
        eventConfig.setDownloadScene(1);
        downloader.performButtonClick(model.getDownloadUrl(), id, 2, eventConfig, controller);
    }

    @Override
    public boolean hasDownloadModel(long id) {
        // True if either registry map knows the id; handleDownloadClick relies on this to skip
        // binding.
        return AdDownloadRegistry.getInstance().getDownloadModel(id) != null || AdDownloadRegistry.getInstance().getAdInfo(id) != null;
    }

    /**
     * Builds a new config on each call, so setDownloadScene on one result does not affect another.
     * Button and item tags are decoded from the same slice and key, so they are equal.
     */
    public static DownloadEventConfig getDefaultEventConfig() {
        return new AdDownloadEventConfig.Builder()
                .setClickButtonTag(decodeString(112, 141, 12269))
                .setClickItemTag(decodeString(112, 141, 12269))
                .setClickStartLabel(decodeString(141, 159, 831))
                .setClickPauseLabel(decodeString(159, 177, 10271))
                .setClickContinueLabel(decodeString(177, 198, 11447))
                .setClickInstallLabel(decodeString(198, 218, 695))
                .setClickOpenLabel(decodeString(218, 235, 6490))
                .setStorageDenyLabel(decodeString(235, 254, 4577))
                .setDownloadScene(1)
                .setIsEnableClickEvent(false)
                .setIsEnableNoChargeClickEvent(true)
                .setIsEnableV3Event(false)
                .build();
    }

    public static DownloadController createDefaultController() {
        return createDownloadController(false);
    }

    /**
     * Fixed settings apart from download mode, which is 2 when applicationDownload is true and 0
     * otherwise.
     */
    public static DownloadController createDownloadController(boolean applicationDownload) {
        AdDownloadController.Builder builder = new AdDownloadController.Builder()
                .setLinkMode(0)
                .setIsEnableBackDialog(true)
                .setIsEnableMultipleDownload(false)
                .setShouldUseNewWebView(false);
        if (applicationDownload) {
            builder.setDownloadMode(2);
        } else {
            builder.setDownloadMode(0);
        }
        return builder.build();
    }

    @Override
    public boolean tryOpenMarket(Context context, Uri uri, DownloadModel model, DownloadEventConfig eventConfig, DownloadController controller) {
        // Forwards with no try-open listener, so a market failure cannot trigger the compliance
        // dialog.
        return tryOpenMarket(context, uri, model, eventConfig, controller, null);
    }

    @Override
    public boolean tryOpenMarket(final Context context, final Uri uri, final DownloadModel model, final DownloadEventConfig eventConfig, final DownloadController controller, final IDownloadButtonClickListener tryOpenClickListener) {
        // Runs the market handling through DialogScheduler.execute and returns the Boolean the
        // task yields.
        return DialogScheduler.execute(new DialogScheduler.Task<Boolean>() {
            @Override
            public Boolean run() {
                return handleUriDownload(context, uri, model, eventConfig,
                        controller, tryOpenClickListener);
            }
        });
    }

    /**
     * Returns true when the URI was handled, either by opening a target or by a click handler;
     * returns false when the URI is not a market URI, when the settings flag is 1, or when the
     * jump fails with type 6.
     */
    private boolean handleUriDownload(Context context, Uri uri, DownloadModel model, DownloadEventConfig eventConfig, DownloadController controller, IDownloadButtonClickListener tryOpenClickListener) {
        if (!MarketUriUtils.isMarketUri(uri)) {
            return false;
        }
        // A settings value of 1 turns this path off before any context or model work is done.
        if (AdDownloadHost.getSettings().optInt(decodeString(0, 14, 4400)) == 1) {
            return false;
        }
        if (context == null) {
            context = AdDownloadHost.getContext();
        }
        String packageName = MarketUriUtils.getPackageName(uri);
        DownloadInstallInfo info;
        if (model == null) {
            // With no model, nothing is registered or reported; success means the jump result type
            // is 5.
            return AppJumpHelper.openAdOrUri(context, packageName).getType() == 5;
        } else {
            // A package name parsed from the URI overrides the model's, but only on
            // AdDownloadModel instances.
            if (!TextUtils.isEmpty(packageName) && model instanceof AdDownloadModel) {
                ((AdDownloadModel) model).setPackageName(packageName);
            }
            if (controller != null) {
                // A caller's controller is kept but switched to mode 2, which changes the caller's
                // object.
                controller.setDownloadMode(2);
            } else if (model instanceof AdDownloadModel && TextUtils.isEmpty(model.getDownloadUrl())) {
                ((AdDownloadModel) model).setDownloadUrl(uri.toString());
                controller = createDownloadController(true);
            } else if (model.getDownloadUrl().startsWith(decodeString(14, 20, 2992))) {
                controller = createDownloadController(true);
            } else {
                controller = createDefaultController();
            }
        }
        AdDownloadEntry entry = new AdDownloadEntry(model.getId(), model, JsonUtils.firstNonNull(new DownloadEventConfig[]{eventConfig, getDefaultEventConfig()}), controller);
        // Registering model, event config and controller under the model's id lets later
        // downloadById and hasDownloadModel calls find this entry.
        AdDownloadRegistry.getInstance().addModel(entry.model);
        AdDownloadRegistry.getInstance().addEventConfig(entry.id, entry.eventConfig);
        AdDownloadRegistry.getInstance().addController(entry.id, entry.controller);

        // Both conditions must hold for ClickActionHandler to try first; if it returns false, the
        // normal market jump below still runs.
        if (JsonUtils.canHandleModel(model) && DownloadSetting.obtainGlobal().optInt(decodeString(20, 32, 4188)) == 1) {
            if (ClickActionHandler.handleClick(entry)) {
                return true;
            }
        }

        // The same extra object is reused for the start event, the deep-link handler and the
        // failure event, so the failure event also carries the URI and flag put here.
        JSONObject extra = new JSONObject();
        JsonUtils.putSafely(extra, decodeString(32, 42, 1051), uri.toString());
        JsonUtils.putSafely(extra, decodeString(42, 56, 4694), 1);
        AdEventSender.getInstance().sendEventWithJson(decodeString(56, 73, 3999), extra, entry);
        info = AppJumpHelper.openAdDownloadTarget(context, entry, packageName);
        // The jump result's label comes first, with a decoded fallback second, as the package name
        // given to the deep-link handler.
        String realPackageName = JsonUtils.firstNonNull(new String[]{info.getLabel(), decodeString(73, 84, 7083)});
        // Type 5 counts as opened and type 6 as failed; any other type is also reported as handled
        // by returning true.
        if (info.getType() == 5) {
            ClickActionHandler.handleDeepLinkOpen(realPackageName, extra, entry, true);
            return true;
        } else if (info.getType() == 6) {
            int failCode = info.getFailCode();
            JsonUtils.putSafely(extra, decodeString(84, 94, 8690), failCode);
            AdEventSender.getInstance().sendEventWithJson(decodeString(94, 112, 4957), extra, entry);
            // The compliance dialog is raised only when AdChecker approves it for this model and
            // listener; the method still returns false either way.
            if (AdChecker.shouldHandleMarketFailed(model, tryOpenClickListener)) {
                tryOpenClickListener.handleMarketFailedComplianceDialog();
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds a string of length end - start by XORing each KEYS entry in [start, end) with key;
     * end must not be less than start.
     */
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (KEYS[start + i] ^ key);
        }
        return new String(chars);
    }
}
