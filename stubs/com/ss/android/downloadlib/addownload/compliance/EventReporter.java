// Stand-in for the ad SDK's compliance-check event helper (not in the first commit): status codes
// go out as the compliance reporter's status event, tags as plain events.
package com.ss.android.downloadlib.addownload.compliance;

import com.ss.android.downloadlib.addownload.model.AdDownloadRegistry;
import com.ss.android.downloadlib.addownload.model.AdDownloadEntry;
import com.ss.android.downloadlib.event.AdEventSender;

public class EventReporter {
    public static void sendStatus(int status, AdDownloadEntry entry) {
        ComplianceReporter.getInstance().reportStatus(status, entry);
    }

    public static void sendStatus(int status, long downloadId) {
        sendStatus(status, AdDownloadRegistry.getInstance().getEntry(downloadId));
    }

    public static void sendEvent(String tag, AdDownloadEntry entry) {
        AdEventSender.getInstance().sendEvent(tag, entry);
    }

    public static void sendEventById(String tag, long downloadId) {
        AdEventSender.getInstance().sendEventById(tag, null, downloadId);
    }
}
