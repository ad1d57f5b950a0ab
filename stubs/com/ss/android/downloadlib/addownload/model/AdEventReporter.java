// Stand-in for the ad SDK's ad-record store (not in the first commit): a changed record is saved
// back into the registry.
package com.ss.android.downloadlib.addownload.model;

import com.ss.android.downloadad.api.model.DownloadAdInfo;

public class AdEventReporter {
    private static final AdEventReporter INSTANCE = new AdEventReporter();

    public static AdEventReporter getInstance() {
        return INSTANCE;
    }

    public void report(DownloadAdInfo adInfo) {
        AdDownloadRegistry.getInstance().save(adInfo);
    }

    public void update(DownloadAdInfo adInfo) {
        AdDownloadRegistry.getInstance().save(adInfo);
    }

    public void saveAdInfo(DownloadAdInfo adInfo) {
        AdDownloadRegistry.getInstance().save(adInfo);
    }
}
