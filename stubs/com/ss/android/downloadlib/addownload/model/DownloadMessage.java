// Stand-in for the ad SDK's delayed download-event message (not in the first commit).
package com.ss.android.downloadlib.addownload.model;

public class DownloadMessage {
    public final long downloadId;
    public final long adId;
    public final long time;
    public final String tag;
    public final String event;
    public final String packageName;
    public final String logExtra;

    public DownloadMessage(long downloadId, long adId, long time, String tag, String event, String packageName, String logExtra) {
        this.downloadId = downloadId;
        this.adId = adId;
        this.time = time;
        this.tag = tag;
        this.event = event;
        this.packageName = packageName;
        this.logExtra = logExtra;
    }
}
