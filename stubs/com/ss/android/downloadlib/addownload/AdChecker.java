// Stand-in for the ad SDK's ad-model checks (not in the first commit).
package com.ss.android.downloadlib.addownload;

import com.ss.android.download.api.config.IDownloadButtonClickListener;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.downloadad.api.download.AdDownloadModel;
import com.ss.android.downloadlib.jump.DownloadSettingHelper;

public class AdChecker {
    /** The button listener takes an ad's click when there is one. */
    public static boolean checkButtonClick(DownloadModel model, IDownloadButtonClickListener listener) {
        return listener != null && model != null && model.isAd();
    }

    /** A failed market jump of an ad goes back to the button listener when there is one. */
    public static boolean shouldHandleMarketFailed(DownloadModel model, IDownloadButtonClickListener listener) {
        return listener != null && model != null && model.isAd();
    }

    /** Link mode 0 means not linked. */
    public static boolean isValid(int linkMode) {
        return linkMode > 0;
    }

    /** An ad model gets the fixed extra value when its settings ask for it. */
    public static boolean needsExtraValue(DownloadModel model) {
        return model instanceof AdDownloadModel && model.getExtraValue() != 3L
                && DownloadSettingHelper.getSettingByModel(model).optInt("force_extra_value") == 1;
    }
}
