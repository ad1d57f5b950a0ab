// Stand-in for the ad SDK's download-engine status rules (not in the first commit): -3 finished,
// -1 failed, -4 cancelled; 1 to 8 and 11 are a task under way.
package com.ss.android.socialbase.downloader.constants;

public class DownloadStatus {
    public static boolean isDownloadOver(int status) {
        return status == -3 || status == -1 || status == -4;
    }

    public static boolean isDownloading(int status) {
        return (status >= 1 && status <= 8) || status == 11;
    }
}
