// Stand-in for the ad SDK's download progress snapshot (not in the first commit).
package com.ss.android.download.api.model;

public class DownloadShortInfo {
    public long id;
    public int status;
    public long currentBytes;
    public long totalBytes;
}
