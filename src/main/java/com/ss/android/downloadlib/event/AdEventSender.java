/*
 * Builds and sends analytics events for ad-driven downloads. Public entry points look up a
 * DownloadAdInfo or AdDownloadEntry in AdDownloadRegistry by id or by DownloadInfo, fill a
 * JSONObject with click, progress, error or status fields, and pass it down through
 * sendLabelEventWithJson or straight to dispatchEvent. dispatchEvent checks the target and merges
 * the target-level and device fields from buildEventJson with the caller's fields into a
 * DownloadEventModel. dispatchDownloadModel then hands that model to the host downloader, either
 * as an ad model or as a plain model. One shared instance is used, and every key and label string
 * comes from a decode slice of a single static table.
 */
package com.ss.android.downloadlib.event;

import android.os.Build;

import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.download.api.model.DownloadEventModel;
import com.ss.android.downloadad.api.download.AdDownloadModel;
import com.ss.android.downloadad.api.model.AdEventTarget;
import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.AdEventHelper;
import com.ss.android.downloadlib.addownload.AdDownloadHost;
import com.ss.android.downloadlib.addownload.model.AdDownloadRegistry;
import com.ss.android.downloadlib.addownload.model.AdDownloadEntry;
import com.ss.android.downloadlib.addownload.model.AdEventReporter;
import com.ss.android.downloadlib.log.AdLogger;
import com.ss.android.downloadlib.jump.DownloadStatsJson;
import com.ss.android.downloadlib.jump.JsonUtils;
import com.ss.android.socialbase.appdownloader.environment.RomUtils;
import com.ss.android.socialbase.appdownloader.notification.NotificationChecker;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AdEventSender {
    /**
     * The constructor is private so that getInstance is the only way to obtain an instance.
     */
    private AdEventSender() {

    }

    /**
     * This is the holder idiom: the instance is created when the JVM initializes this nested
     * class, which happens on the first getInstance call, and class initialization makes that
     * creation thread-safe without locking.
     */
    private static class SingletonHolder {
        private static AdEventSender instance = new AdEventSender();
    }

    public static AdEventSender getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Despite the parameter name, begin is used as the registry id. It is forwarded with no
     * DownloadInfo, so the action branches that read download details get null.
     */
    public void sendClickEventById(long begin,
                                   int extraClickType) {
        sendActionEvent(begin, extraClickType, null);
    }

    /**
     * Sends a click event for a registered entry. It uses the item tag when extraClickParam is 1
     * and the button tag otherwise.
     */
    public void sendClickEvent(long id,
                               int extraClickParam) {

        AdDownloadEntry entry = AdDownloadRegistry.getInstance().getEntry(id);
        // getEntry's result is dereferenced without a null check, so this method relies on the
        // registry returning an entry object for any id, valid or not.
        if (entry.isInvalid()) {
            AdLogger.getInstance().log(decode(147, 179, 404));
            return;
        }
        // Click events can be switched off per ad through the event config. In that case nothing
        // is logged or sent.
        if (!entry.eventConfig.isEnableClickEvent()) {
            return;
        }

        DownloadEventConfig eventConfig = entry.eventConfig;
        String tag;
        if (extraClickParam == 1) {
            tag = eventConfig.getClickItemTag();
        } else {
            tag = eventConfig.getClickButtonTag();
        }
        // The configured click label is combined with a fixed decoded string. The same string is
        // compared against at the end of this method.
        String label = JsonUtils.join(eventConfig.getClickLabel(), decode(179, 184, 3128));

        JSONObject extraJson = new JSONObject();
        try {
            extraJson.putOpt(decode(184, 203, 7773), extraClickParam);
            // Boolean flags are encoded as 1 for true and 2 for false. For example, a connected
            // network records 1 and no network records 2.
            extraJson.putOpt(decode(203, 226, 5696),
                    NotificationChecker.isAvailable() ? 1 : 2);
            extraJson.putOpt(decode(226, 243, 1053), DownloadUtils.isNetworkConnected(
                    AdDownloadHost.getContext()) ? 1 : 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The chosen tag goes into the logExtra parameter. dispatchEvent combines it with the
        // target's own event tag.
        sendLabelEventWithJson(tag, label, extraJson, entry);
        // The click is only recorded in the cache store when the label resolved to the fixed
        // default and a model is present. The model's log extra is then stored under this id.
        if (decode(179, 184, 3128).equals(label) &&
                entry.model != null) {
            DownloadCacheStore
                    .getInstance()
                    .saveRecord(id, entry.model.getLogExtra());
        }
    }

    /**
     * Reports a failed download once per ad. It returns silently if the info is null or the ad is
     * already marked as notified, and it logs if no ad record matches.
     */
    public void sendDownloadFailedEvent(DownloadInfo info, BaseException e) {
        if (info == null) {
            return;
        }
        DownloadAdInfo downloadAdInfo = AdDownloadRegistry.getInstance()
                .getAdInfo(info);
        if (downloadAdInfo == null) {
            AdLogger.getInstance().log(decode(801, 841, 4258));
            return;
        }
        if (downloadAdInfo.hasNotified.get()) {
            return;
        }

        JSONObject shortJson = new JSONObject();
        try {
            DownloadStatsJson.putDownloadBaseInfo(info, shortJson);
            AdEventHelper.putDownloadInfo(shortJson, info);

            // The error code is saved with setProgress and the message with setReportKey.
            // sendDownloadStatusEvent later reads them back through getProgress and getReportKey,
            // so the two methods share this state on the DownloadAdInfo.
            if (e != null) {
                shortJson.putOpt(decode(841, 852, 8045), e.getErrorCode());
                shortJson.putOpt(decode(852, 860, 6246), e.getErrorMessage());
                downloadAdInfo.setProgress(e.getErrorCode());
                downloadAdInfo.setReportKey(e.getErrorMessage());
            }
            // The counter is incremented before it is written, so the first failure reports 1.
            downloadAdInfo.incrementClickCount();
            shortJson.put(decode(860, 881, 3277), downloadAdInfo.getClickCount());
            long totalLen = info.getTotalBytes();
            long currentLen = info.getCurBytes();
            // The completion ratio is only written for a positive total. A zero total would give a
            // non-finite double, which JSONObject.put rejects with a JSONException. For example,
            // 50 of 200 bytes writes 0.25.
            if (totalLen > 0) {
                shortJson.put(decode(881, 897, 6852), (double) currentLen / totalLen);
            }
            shortJson.put(decode(897, 929, 9949), downloadAdInfo.hasResumed.get() ? 1 : 2);
            DownloadStatsJson.putAdModelInfo(downloadAdInfo, shortJson);
            shortJson.put(decode(929, 947, 8932), downloadAdInfo.getOpened() ? 1 : 2);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // The event is sent first, and then the whole DownloadAdInfo is passed to AdEventReporter,
        // so both always see the updated click count and error fields.
        sendLabelEventWithJson(downloadAdInfo.getEventTag(),
                decode(947, 962, 841), shortJson, downloadAdInfo);
        AdEventReporter.getInstance().report(downloadAdInfo);
    }

    /**
     * Sends an action event whose label is chosen by extraClickType: 1 is storage denied, 2 start,
     * 3 pause, 4 continue and 5 install. Any other value leaves tag null, and the event is still
     * dispatched with a null label.
     */
    public void sendActionEvent(long id,
                                int extraClickType,
                                DownloadInfo downloadInfo) {
        AdDownloadEntry entry = AdDownloadRegistry.getInstance()
                .getEntry(id);
        if (entry.isInvalid()) {
            AdLogger.getInstance().log(decode(243, 270, 81));
            return;
        }
        String tag = null;
        JSONObject shortJson = new JSONObject();
        Integer modelType = entry.getModelType();
        // The model type is added before the switch, so it is present in every action event,
        // whatever the branch.
        JsonUtils.put(shortJson, decode(270, 284, 9850), modelType);

        switch (extraClickType) {
            case 1:
                tag = JsonUtils.join(entry.eventConfig.getStorageDenyLabel(),
                        decode(333, 345, 7461));
                break;
            case 2:
                tag = JsonUtils.join(entry.eventConfig.getClickStartLabel(),
                        decode(322, 333, 3355));
                DownloadStatsJson.reportDownloadStatus(downloadInfo, shortJson);
                break;
            case 3:
                tag = JsonUtils.join(entry.eventConfig.getClickPauseLabel(),
                        decode(311, 322, 3693));
                DownloadStatsJson.reportDownloadDetail(downloadInfo, shortJson);
                break;
            case 4:
                tag = JsonUtils.join(entry.eventConfig.getClickContinueLabel(),
                        decode(297, 311, 2640));
                DownloadStatsJson.putDownloadBaseInfo(downloadInfo, shortJson);
                break;
            case 5:
                // Install-time extras are best effort. Any Throwable is swallowed so that the
                // install event is still sent, and they are skipped entirely when there is no
                // DownloadInfo.
                try {
                    if (downloadInfo != null) {
                        DownloadStatsJson.putSettingsAppInfo(shortJson, downloadInfo.getId());
                        AdEventHelper.putDownloadExtra(shortJson, downloadInfo);
                    }
                } catch (Throwable e) {
                }
                tag = JsonUtils.join(entry.eventConfig.getClickInstallLabel(),
                        decode(284, 297, 5561));
        }
        // Type 1 is passed explicitly. Because dispatchEvent only substitutes 2 when the type is 0
        // or lower, action events keep type 1, while events sent through sendLabelEventWithJson
        // get type 2.
        dispatchEvent(null, tag, shortJson, 0, 1, entry);
    }

    /**
     * This is a thin wrapper. It sends with no logExtra and no extra JSON.
     */
    public void sendEventForTarget(String tag, AdEventTarget target) {
        sendLabelEvent(null, tag, target);
    }

    public void sendEventWithJson(String tag,
                                  JSONObject shortJson,
                                  AdEventTarget adEventTarget) {
        sendLabelEventWithJson(null, tag, shortJson, adEventTarget);
    }

    /**
     * This is the only public path that sets the event type directly. A type of 0 or less still
     * becomes 2 in dispatchEvent.
     */
    public void sendEventWithType(String tag, int type, AdDownloadEntry entry) {
        dispatchEvent(null, tag, null, 0, type, entry);
    }

    /**
     * Sends a quick-app event for an entry that has a quick-app model. The complete flag picks
     * between two fixed labels.
     */
    public void sendQuickAppEvent(long id,
                                  boolean complete,
                                  int quickAppStatus) {
        AdDownloadEntry entry = AdDownloadRegistry.getInstance()
                .getEntry(id);
        if (entry.isInvalid()) {
            AdLogger.getInstance().log(decode(392, 427, 776));
            return;
        }
        if (entry.model.getQuickAppModel() == null) {
            return;
        }
        // For AdDownloadModel instances, the funnel type is set to 3 on the entry's model object
        // itself before the event is built.
        if (entry.model instanceof AdDownloadModel) {
            AdDownloadModel downloadModel = (AdDownloadModel) entry.model;
            downloadModel.setFunnelType(3);
        }

        JSONObject shortJson = new JSONObject();
        try {
            shortJson.putOpt(decode(427, 446, 6327), quickAppStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEventWithJson(complete ? decode(446, 471, 2471) :
                decode(471, 495, 457), shortJson, entry);
    }

    /**
     * Unlike the other id-based senders, this method does not check isInvalid. It relies on
     * dispatchEvent to log an invalid entry and drop the event.
     */
    public void sendDownloadErrorEvent(long id, BaseException e) {
        AdDownloadEntry entry = AdDownloadRegistry.getInstance().getEntry(id);

        JSONObject jsonObject = new JSONObject();
        try {
            // This key is always written with 0, before the optional error code and message.
            jsonObject.putOpt(decode(345, 358, 945), 0);
            if (e != null) {
                jsonObject.putOpt(decode(358, 369, 4569), e.getErrorCode());
                jsonObject.putOpt(decode(369, 377, 9294), e.getErrorMessage());
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        sendEventWithJson(decode(377, 392, 4300), jsonObject, entry);
    }


    /**
     * Sends the download-begin event for the ad that owns this DownloadInfo, and does nothing if
     * none is registered.
     */
    public void sendDownloadBeginEvent(final DownloadInfo downloadInfo) {
        final DownloadAdInfo adInfo = AdDownloadRegistry.getInstance().getAdInfo(downloadInfo);
        if (adInfo == null) {
            return;
        }
        try {
            JSONObject extra = new JSONObject();
            DownloadStatsJson.putDownloadBaseInfo(downloadInfo, extra);

            // The custom time is stamped before sending and reporting, so the reporter receives
            // the updated value. Any failure in this block is printed and swallowed.
            adInfo.setCustomTime(System.currentTimeMillis());
            sendLabelEventWithJson(adInfo.getEventTag(), decode(495, 510, 8637), extra, adInfo);
            AdEventReporter.getInstance().report(adInfo);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * adInfo is dereferenced directly, so the caller must pass a non-null record.
     */
    public void sendEventWithObject(JSONObject json, DownloadAdInfo adInfo) {
        sendLabelEventWithJson(adInfo.getEventTag(), decode(787, 801, 3090), json, adInfo);
    }

    /**
     * Sends a status snapshot with the same guards as sendDownloadFailedEvent. It reuses the error
     * code, message and click count that method stored on the DownloadAdInfo.
     */
    public void sendDownloadStatusEvent(DownloadInfo info, BaseException e) {
        if (info == null) {
            return;
        }
        DownloadAdInfo downloadAdInfo = AdDownloadRegistry.getInstance().getAdInfo(info);
        if (downloadAdInfo == null) {
            return;
        }
        if (downloadAdInfo.hasNotified.get()) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            AdEventHelper.putDownloadInfo(json, info);
            json.putOpt(decode(510, 521, 5943), downloadAdInfo.getProgress());
            json.putOpt(decode(521, 529, 297), downloadAdInfo.getReportKey());
            json.put(decode(529, 550, 8522), downloadAdInfo.getClickCount());

            long totalLen = info.getTotalBytes();
            long currentLen = info.getCurBytes();

            if (totalLen > 0) {
                json.put(decode(550, 566, 1665), (double) currentLen / totalLen);
            }
            json.put(decode(566, 581, 2838), info.getRealStatus());

            // The durations are in milliseconds from System.currentTimeMillis. A start or
            // effective time of 0 or less is treated as unset and its key is omitted. For example,
            // a start of 1000 and a current time of 4000 writes 3000.
            long currentTime = System.currentTimeMillis();
            if (downloadAdInfo.getStartTime() > 0) {
                json.put(decode(581, 605, 1494), currentTime - downloadAdInfo.getStartTime());
            }
            if (downloadAdInfo.getEffectiveTime() > 0) {
                json.put(decode(605, 630, 7710), currentTime - downloadAdInfo.getEffectiveTime());
            }
            json.put(decode(630, 648, 6108), downloadAdInfo.getOpened() ? 1 : 2);
            json.put(decode(648, 669, 4717), NotificationChecker.isAvailable() ? 1 : 2);
            json.put(decode(669, 701, 6183), downloadAdInfo.hasResumed.get() ? 1 : 2);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        sendLabelEventWithJson(downloadAdInfo.getEventTag(),
                decode(701, 716, 6865), json, downloadAdInfo);
    }

    public void sendEvent(String tag, AdEventTarget adEventTarget) {
        sendEventWithLabel(tag, null, adEventTarget);
    }

    /**
     * Prefers the DownloadAdInfo for this id and falls back to the registry entry. The entry path
     * logs and stops when the entry is invalid.
     */
    public void sendEventById(String tag, JSONObject extraJson, long id) {

        DownloadAdInfo ad = AdDownloadRegistry.getInstance().getAdInfo(id);
        if (ad != null) {
            sendEventWithLabel(tag, extraJson, ad);
            return;
        }

        AdDownloadEntry entry = AdDownloadRegistry.getInstance().getEntry(id);
        if (entry.isInvalid()) {
            AdLogger.getInstance().log(decode(716, 748, 3312));
            return;
        }

        sendEventWithLabel(tag, extraJson, entry);
    }

    /**
     * The caller's label is not used as the event label. It is stored under a fixed key in a small
     * JSON object that is merged with extraJson. The event then goes out with a fixed tag and
     * label pair.
     */
    public void sendEventWithLabel(String label, JSONObject extraJson,
                                   AdEventTarget adEventTarget) {
        JSONObject source = new JSONObject();
        JsonUtils.put(source, decode(748, 759, 7313), label);
        JSONObject target = JsonUtils.merge(extraJson, source);
        sendLabelEventWithJson(decode(759, 769, 1762), decode(769, 787, 6698), target, adEventTarget);
    }

    /**
     * Builds a new AdDownloadEntry from the supplied parts, keyed by the model's id, and sends the
     * tag for it.
     */
    public void sendModelEvent(String tag, DownloadModel downloadModel, DownloadEventConfig eventConfig,
                               DownloadController downloadController) {
        sendEventForTarget(tag, new AdDownloadEntry(downloadModel.getId(), downloadModel, eventConfig, downloadController));
    }

    /**
     * Same lookup order as sendEventById, but the fallback entry is not checked here.
     * dispatchEvent drops an invalid entry after logging.
     */
    public void sendEventByLongId(String tag, long id) {
        DownloadAdInfo ad = AdDownloadRegistry.getInstance().getAdInfo(id);
        if (ad != null) {
            sendEventForTarget(tag, ad);
            return;
        }

        AdDownloadEntry entry = AdDownloadRegistry.getInstance().getEntry(id);
        sendEventForTarget(tag, entry);
    }

    public void sendLabelEvent(String logExtra,
                               String label,
                               AdEventTarget adEventTarget) {
        sendLabelEventWithJson(logExtra, label, null, adEventTarget);
    }

    public void sendLabelEventWithJson(String logExtra,
                                       String label,
                                       JSONObject extraParam,
                                       AdEventTarget adEventTarget) {
        dispatchEvent(logExtra, label, extraParam, 0, 0, adEventTarget);
    }

    /**
     * Every event ends here. Callers in this class always pass 0 for adId, so the target id comes
     * from eventTarget.getTargetId.
     */
    private void dispatchEvent(final String logExtra,
                               final String label,
                               JSONObject extraParam,
                               long adId,
                               int type,
                               AdEventTarget eventTarget) {
        // A null target is logged and dropped. Only AdDownloadEntry targets are checked for
        // validity, and other AdEventTarget types go through unchecked.
        if (eventTarget == null) {
            AdLogger.getInstance().log(decode(88, 105, 5667));
            return;
        } else if (eventTarget instanceof AdDownloadEntry) {
            if (((AdDownloadEntry) eventTarget).isInvalid()) {
                AdLogger.getInstance().log(decode(105, 130, 999));
                return;
            }
        }

        try {
            DownloadEventModel.Builder builder = new DownloadEventModel.Builder();
            // The tag combines logExtra, the target's event tag and a fixed decoded string. The
            // extra JSON is the target-level fields from buildEventJson merged with the caller's
            // extraParam.
            builder.setTag(JsonUtils.join(logExtra, eventTarget.getEventTag(), decode(130, 140, 1350)))
                    .setLabel(label)
                    .setTargetLabel(eventTarget.getLabel())
                    .setTitle(eventTarget.getTitle())
                    .setSourceId(eventTarget.getSourceId())
                    .setTargetId(adId > 0 ? adId : eventTarget.getTargetId())
                    .setSourceType(eventTarget.getSourceType())
                    .setTargetMode(eventTarget.getTargetMode())
                    .setExtraJson(JsonUtils.mergeAll(buildEventJson(eventTarget), extraParam))
                    .setFlagValue(eventTarget.getFlagValue())
                    .setKind(eventTarget.getKind())
                    .setType(type > 0 ? type : 2)
                    .setMode(eventTarget.getMode());

            // Any exception while building or dispatching is logged and swallowed, so sender
            // methods never throw from here.
            dispatchDownloadModel(builder.build());
        } catch (Exception e) {
            AdLogger.getInstance().log(e, decode(140, 147, 771));
        }
    }

    /**
     * Collects fields common to every event: the target's own extra and device JSON, its event
     * name and id, the SDK level, ROM type and version, a constant 1 and the target type.
     */
    private JSONObject buildEventJson(AdEventTarget eventTarget) {
        JSONObject extraJson = new JSONObject();
        try {
            JsonUtils.merge(eventTarget.getExtraJson(), extraJson);
            JsonUtils.merge(eventTarget.getDeviceJson(), extraJson);
            // putOpt skips null values, so a target without an event name or event id simply omits
            // that key.
            extraJson.putOpt(decode(0, 12, 6890), eventTarget.getEventName());
            extraJson.putOpt(decode(12, 24, 4877), eventTarget.getEventId());
            extraJson.putOpt(decode(24, 35, 6191), Build.VERSION.SDK_INT);
            extraJson.putOpt(decode(35, 43, 8089), RomUtils.getRomType());
            extraJson.putOpt(decode(43, 54, 4007), RomUtils.getRomVersion());
            extraJson.putOpt(decode(54, 66, 5228), 1);
            extraJson.putOpt(decode(66, 77, 5533), eventTarget.getTargetType());
            // Version info is only added for target type 2. Device info is only added when
            // RomUtils reports its cached flag.
            if (eventTarget.getTargetType() == 2) {
                DownloadStatsJson.putVersionInfo(extraJson, eventTarget);
            }
            if (RomUtils.isCachedFlag()) {
                DownloadStatsJson.putDeviceInfo(extraJson);
            }
        } catch (Exception e) {
            // Failures are reported to the host monitor instead of being thrown. Whatever fields
            // were added before the failure are still returned.
            AdDownloadHost.getMonitor().reportException(e, decode(77, 88, 4608));
        }
        return extraJson;
    }

    private void dispatchDownloadModel(DownloadEventModel model) {
        // With no downloader registered in the host, the event is dropped silently. Otherwise ad
        // events and plain events go to separate submit calls.
        if (AdDownloadHost.getDownloader() == null) return;
        if (model.isAdEvent()) {
            AdDownloadHost.getDownloader().submitAdModel(model);
        } else {
            AdDownloadHost.getDownloader().submitModel(model);
        }
    }

      // XOR-decodes the slice [offset, length) of encodedStrings with the given key
      private static String decode(int offset, int length, int key) {
                // The result has length minus offset characters. For example, decode(179, 184, k)
                // reads the five entries at indices 179 through 183. XOR results are narrowed to
                // char.
                char[] chars = new char[length - offset];
                for (int i = 0; i < length - offset; i++) {
                    chars[i] = (char) (encodedStrings[offset + i] ^ key);
                }
                return new String(chars);
            }


    /**
     * Every call site refers to a fixed start and end index in this table together with its own
     * key. Inserting or removing entries shifts every slice after that point and breaks the
     * strings at those call sites.
     */
    private static short[] encodedStrings = {6798, 6789, 6813, 6788, 6790, 6789, 6795, 6798, 6837, 6815, 6808, 6790, 4989, 4972, 4974, 4966, 4972, 4970, 4968, 4946, 4963, 4972, 4960, 4968, 6222, 6209, 6219, 6237, 6208, 6214, 6219, 6256, 6214, 6209, 6235, 8171, 8182, 8180, 8134, 8183, 8184, 8180, 8188, 4053, 4040, 4042, 4088, 4049, 4034, 4053, 4052, 4046, 4040, 4041, 5144, 5144, 5128, 5123, 5147, 5122, 5120, 5123, 5133, 5128, 5129, 5150, 5627, 5608, 5619, 5619, 5624, 5617, 5570, 5609, 5604, 5613, 5624, 4711, 4709, 4724, 4674, 4705, 4723, 4709, 4682, 4723, 4719, 4718, 5708, 5709, 5734, 5717, 5702, 5709, 5719, 5635, 5703, 5698, 5719, 5698, 5635, 5709, 5718, 5711, 5711, 904, 905, 930, 913, 898, 905, 915, 967, 938, 904, 899, 898, 907, 933, 904, 927, 967, 905, 904, 915, 945, 902, 907, 910, 899, 1315, 1323, 1316, 1315, 1314, 1315, 1314, 1305, 1319, 1314, 876, 877, 838, 885, 870, 877, 887, 487, 497, 506, 496, 471, 504, 509, 503, 511, 465, 482, 497, 506, 480, 436, 473, 507, 496, 497, 504, 470, 507, 492, 436, 506, 507, 480, 450, 501, 504, 509, 496, 3163, 3156, 3153, 3163, 3155, 7737, 7730, 7722, 7731, 7729, 7730, 7740, 7737, 7682, 7742, 7729, 7732, 7742, 7734, 7682, 7721, 7716, 7725, 7736, 5680, 5669, 5682, 5677, 5673, 5683, 5683, 5673, 5679, 5678, 5663, 5678, 5679, 5684, 5673, 5670, 5673, 5667, 5665, 5684, 5673, 5679, 5678, 1139, 1144, 1129, 1130, 1138, 1135, 1142, 1090, 1148, 1131, 1148, 1140, 1137, 1148, 1151, 1137, 1144, 34, 52, 63, 53, 20, 39, 52, 63, 37, 113, 28, 62, 53, 52, 61, 19, 62, 41, 113, 63, 62, 37, 7, 48, 61, 56, 53, 9758, 9749, 9741, 9748, 9750, 9749, 9755, 9758, 9765, 9737, 9753, 9759, 9748, 9759, 5594, 5589, 5584, 5594, 5586, 5606, 5584, 5591, 5578, 5581, 5592, 5589, 5589, 2611, 2620, 2617, 2611, 2619, 2575, 2611, 2623, 2622, 2596, 2617, 2622, 2597, 2613, 3598, 3585, 3588, 3598, 3590, 3634, 3613, 3596, 3608, 3614, 3592, 3448, 3447, 3442, 3448, 3440, 3396, 3432, 3439, 3450, 3433, 3439, 7510, 7505, 7498, 7511, 7492, 7490, 7488, 7546, 7489, 7488, 7499, 7516, 981, 990, 966, 991, 989, 990, 976, 981, 1006, 965, 984, 988, 980, 4543, 4536, 4528, 4533, 4486, 4522, 4525, 4536, 4525, 4524, 4522, 9256, 9263, 9255, 9250, 9233, 9251, 9277, 9257, 4264, 4259, 4283, 4258, 4256, 4259, 4269, 4264, 4243, 4266, 4269, 4261, 4256, 4265, 4264, 891, 877, 870, 876, 857, 893, 865, 875, 867, 841, 888, 888, 845, 894, 877, 870, 892, 808, 837, 871, 876, 877, 868, 842, 871, 880, 808, 870, 871, 892, 862, 873, 868, 865, 876, 6355, 6360, 6336, 6361, 6363, 6360, 6358, 6355, 6376, 6356, 6363, 6366, 6356, 6364, 6376, 6339, 6350, 6343, 6354, 2499, 2498, 2498, 2519, 2507, 2510, 2505, 2508, 2552, 2518, 2514, 2510, 2500, 2508, 2502, 2519, 2519, 2552, 2516, 2514, 2500, 2500, 2498, 2516, 2516, 429, 428, 428, 441, 421, 416, 423, 418, 406, 440, 444, 416, 426, 418, 424, 441, 441, 406, 431, 424, 416, 421, 428, 429, 8665, 8658, 8650, 8659, 8657, 8658, 8668, 8665, 8674, 8655, 8664, 8654, 8648, 8656, 8664, 5969, 5974, 5982, 5979, 5992, 5956, 5955, 5974, 5955, 5954, 5956, 335, 328, 320, 325, 374, 324, 346, 334, 8494, 8485, 8509, 8484, 8486, 8485, 8491, 8494, 8469, 8492, 8491, 8483, 8486, 8495, 8494, 8469, 8510, 8483, 8487, 8495, 8505, 1765, 1774, 1782, 1775, 1773, 1774, 1760, 1765, 1758, 1777, 1764, 1779, 1762, 1764, 1775, 1781, 2930, 2937, 2913, 2936, 2938, 2937, 2935, 2930, 2889, 2917, 2914, 2935, 2914, 2915, 2917, 1442, 1471, 1467, 1459, 1417, 1456, 1444, 1465, 1467, 1417, 1445, 1442, 1463, 1444, 1442, 1417, 1458, 1465, 1441, 1464, 1466, 1465, 1463, 1458, 7786, 7799, 7795, 7803, 7745, 7800, 7788, 7793, 7795, 7745, 7802, 7793, 7785, 7792, 7794, 7793, 7807, 7802, 7745, 7788, 7803, 7789, 7787, 7795, 7803, 6069, 6063, 6019, 6057, 6060, 6072, 6077, 6056, 6073, 6019, 6072, 6067, 6059, 6066, 6064, 6067, 6077, 6072, 4622, 4620, 4611, 4658, 4638, 4613, 4610, 4634, 4658, 4611, 4610, 4633, 4612, 4619, 4612, 4622, 4620, 4633, 4612, 4610, 4611, 6223, 6214, 6228, 6264, 6228, 6210, 6217, 6211, 6264, 6211, 6216, 6224, 6217, 6219, 6216, 6214, 6211, 6264, 6209, 6214, 6222, 6219, 6210, 6211, 6264, 6209, 6222, 6217, 6214, 6219, 6219, 6238, 6837, 6846, 6822, 6847, 6845, 6846, 6832, 6837, 6798, 6834, 6832, 6847, 6834, 6836, 6845, 3203, 3221, 3230, 3220, 3237, 3230, 3225, 3204, 3209, 3253, 3206, 3221, 3230, 3204, 3280, 3261, 3231, 3220, 3221, 3228, 3250, 3231, 3208, 3280, 3230, 3231, 3204, 3238, 3217, 3228, 3225, 3220, 7396, 7423, 7416, 7397, 7400, 7374, 7421, 7408, 7411, 7412, 7421, 1671, 1679, 1664, 1671, 1670, 1671, 1670, 1725, 1667, 1670, 6750, 6750, 6734, 6725, 6749, 6724, 6726, 6725, 6731, 6734, 6735, 6744, 6773, 6751, 6724, 6723, 6750, 6739, 3195, 3196, 3169, 3174, 3187, 3198, 3198, 3149, 3188, 3195, 3196, 3195, 3169, 3194, 4305, 4295, 4300, 4294, 4326, 4301, 4309, 4300, 4302, 4301, 4291, 4294, 4324, 4291, 4299, 4302, 4295, 4294, 4327, 4308, 4295, 4300, 4310, 4226, 4300, 4291, 4310, 4299, 4308, 4295, 4335, 4301, 4294, 4295, 4302, 4226, 4300, 4311, 4302, 4302, 7947, 7948, 7940, 7937, 7986, 7966, 7961, 7948, 7961, 7960, 7966, 6144, 6151, 6159, 6154, 6201, 6155, 6165, 6145, 3241, 3234, 3258, 3235, 3233, 3234, 3244, 3241, 3218, 3243, 3244, 3236, 3233, 3240, 3241, 3218, 3257, 3236, 3232, 3240, 3262, 6816, 6827, 6835, 6826, 6824, 6827, 6821, 6816, 6811, 6836, 6817, 6838, 6823, 6817, 6826, 6832, 9909, 9916, 9902, 9858, 9902, 9912, 9907, 9913, 9858, 9913, 9906, 9898, 9907, 9905, 9906, 9916, 9913, 9858, 9915, 9916, 9908, 9905, 9912, 9913, 9858, 9915, 9908, 9907, 9916, 9905, 9905, 9892, 8845, 8855, 8891, 8849, 8852, 8832, 8837, 8848, 8833, 8891, 8832, 8843, 8851, 8842, 8840, 8843, 8837, 8832, 813, 806, 830, 807, 805, 806, 808, 813, 790, 815, 808, 800, 805, 812, 813};


}
