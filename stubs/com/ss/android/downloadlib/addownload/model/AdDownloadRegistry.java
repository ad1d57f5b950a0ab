// Stand-in for the ad SDK's download registry (not in the first commit): keeps the models, event
// configs and controllers the SDK registers, and the ads' download records, by id.
package com.ss.android.downloadlib.addownload.model;

import android.text.TextUtils;

import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdDownloadRegistry {
    private static final AdDownloadRegistry INSTANCE = new AdDownloadRegistry();
    private final Map<Long, DownloadModel> models = new ConcurrentHashMap<>();
    private final Map<Long, DownloadEventConfig> eventConfigs = new ConcurrentHashMap<>();
    private final Map<Long, DownloadController> controllers = new ConcurrentHashMap<>();
    private final Map<Long, DownloadAdInfo> adInfos = new ConcurrentHashMap<>();

    public static AdDownloadRegistry getInstance() {
        return INSTANCE;
    }

    /** Records live in memory only, so there is nothing to load. */
    public void init() {
    }

    public void addModel(DownloadModel model) {
        if (model != null) {
            models.put(model.getId(), model);
        }
    }

    public void addEventConfig(long id, DownloadEventConfig eventConfig) {
        if (eventConfig != null) {
            eventConfigs.put(id, eventConfig);
        }
    }

    public void addController(long id, DownloadController controller) {
        if (controller != null) {
            controllers.put(id, controller);
        }
    }

    public void save(DownloadAdInfo adInfo) {
        if (adInfo != null) {
            adInfos.put(adInfo.getAdId(), adInfo);
        }
    }

    public void removeEntry(long id) {
        models.remove(id);
        eventConfigs.remove(id);
        controllers.remove(id);
    }

    public DownloadModel getDownloadModel(long id) {
        return models.get(id);
    }

    public DownloadEventConfig getEventConfig(long id) {
        return eventConfigs.get(id);
    }

    public DownloadController getController(long id) {
        return controllers.get(id);
    }

    public DownloadAdInfo getAdInfo(long id) {
        return adInfos.get(id);
    }

    /** The ad whose download is this task: by task id, else by URL. */
    public DownloadAdInfo getAdInfo(DownloadInfo info) {
        if (info == null) {
            return null;
        }
        for (DownloadAdInfo adInfo : adInfos.values()) {
            if (adInfo.getDownloadId() == info.getId()) {
                return adInfo;
            }
        }
        return getAdInfoByUrl(info.getUrl());
    }

    public DownloadAdInfo getAdInfoByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        for (DownloadAdInfo adInfo : adInfos.values()) {
            if (url.equals(adInfo.getDownloadUrl())) {
                return adInfo;
            }
        }
        return null;
    }

    public Map<Long, DownloadAdInfo> getAdInfoMap() {
        return adInfos;
    }

    /** Everything registered under the id; an id with nothing registered gives an invalid entry. */
    public AdDownloadEntry getEntry(long id) {
        AdDownloadEntry entry = new AdDownloadEntry(id, models.get(id), eventConfigs.get(id), controllers.get(id));
        entry.adInfo = adInfos.get(id);
        return entry;
    }
}
