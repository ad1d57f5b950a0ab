// Stand-in for the ad SDK's compliance-screen event helper (not in the first commit): sends the
// screens' events about an ad.
package com.ss.android.downloadlib.addownload.compliance;

import com.ss.android.downloadlib.addownload.model.AdDownloadRegistry;
import com.ss.android.downloadlib.event.AdEventSender;

public class ComplianceEventHelper {
    public static void sendEvent(String tag, long adId) {
        AdEventSender.getInstance().sendEventById(tag, null, adId);
    }

    public static void sendShowEvent(String tag, long adId) {
        AdEventSender.getInstance().sendEventById(tag, null, adId);
    }

    public static void sendErrorEvent(int code, long adId) {
        ComplianceReporter.getInstance().reportStatus(code, AdDownloadRegistry.getInstance().getEntry(adId));
    }
}
