// Stand-in for the ad SDK's download-engine queueing mode (not in the first commit).
package com.ss.android.socialbase.downloader.constants;

public enum EnqueueType {
    ENQUEUE_NONE
}
