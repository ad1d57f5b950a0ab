// Stand-in for the ad SDK's registered download entry (not in the first commit): a model with its
// event config, controller and, once there is one, the ad's download record.
package com.ss.android.downloadlib.addownload.model;

import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.downloadad.api.download.AdDownloadModel;
import com.ss.android.downloadad.api.model.AdEventTarget;
import com.ss.android.downloadad.api.model.DownloadAdInfo;

import java.util.List;

import org.json.JSONObject;

public class AdDownloadEntry implements AdEventTarget {
    public long id;
    public DownloadModel model;
    public DownloadEventConfig eventConfig;
    public DownloadController controller;
    public DownloadAdInfo adInfo;

    public AdDownloadEntry(long id, DownloadModel model, DownloadEventConfig eventConfig, DownloadController controller) {
        this.id = id;
        this.model = model;
        this.eventConfig = eventConfig;
        this.controller = controller;
    }

    @Override
    public boolean isValid() {
        return model != null && eventConfig != null && controller != null;
    }

    public boolean isInvalid() {
        return !isValid();
    }

    public long getModelId() {
        return model == null ? id : model.getId();
    }

    public int getModelType() {
        return model == null ? 0 : model.getModelType();
    }

    public String getAdExtra() {
        return getLogExtra();
    }

    public int getStatus() {
        return adInfo == null ? 0 : adInfo.getDownloadStatus();
    }

    @Override
    public long getAdId() {
        return id;
    }

    @Override
    public int getDownloadId() {
        return adInfo == null ? 0 : adInfo.getDownloadId();
    }

    @Override
    public boolean isAd() {
        return model != null && model.isAd();
    }

    @Override
    public String getLogExtra() {
        return model == null ? null : model.getLogExtra();
    }

    @Override
    public long getExtraValue() {
        return model == null ? 0 : model.getExtraValue();
    }

    @Override
    public String getDownloadUrl() {
        return model == null ? null : model.getDownloadUrl();
    }

    @Override
    public String getPackageName() {
        return model == null ? null : model.getPackageName();
    }

    @Override
    public String getClickButtonTag() {
        return eventConfig == null ? null : eventConfig.getClickButtonTag();
    }

    @Override
    public String getRefer() {
        return eventConfig == null ? null : eventConfig.getRefer();
    }

    @Override
    public String getDeepLinkOpenUrl() {
        return model == null || model.getDeepLink() == null ? null : model.getDeepLink().getOpenUrl();
    }

    @Override
    public boolean getV3Event() {
        return eventConfig != null && eventConfig.isEnableV3Event();
    }

    @Override
    public boolean getEnableNewActivity() {
        return controller != null && controller.enableNewActivity();
    }

    @Override
    public int getScene() {
        return eventConfig == null ? 0 : eventConfig.getDownloadScene();
    }

    @Override
    public int getFunnelType() {
        return model instanceof AdDownloadModel ? ((AdDownloadModel) model).getFunnelType() : 1;
    }

    @Override
    public JSONObject getExtra() {
        return model == null ? null : model.getExtra();
    }

    @Override
    public JSONObject getExtraJson() {
        return null;
    }

    @Override
    public JSONObject getSettingsJson() {
        return null;
    }

    @Override
    public JSONObject getEventParamsJson() {
        return null;
    }

    @Override
    public List<String> getExtraStrings() {
        return null;
    }

    @Override
    public Object getExtraObject() {
        return null;
    }

    @Override
    public int getExtraFlags() {
        return -1;
    }

    @Override
    public DownloadModel getDownloadModel() {
        return model;
    }

    @Override
    public DownloadEventConfig getDownloadEventConfig() {
        return eventConfig;
    }

    @Override
    public DownloadController getDownloadController() {
        return controller;
    }
}
