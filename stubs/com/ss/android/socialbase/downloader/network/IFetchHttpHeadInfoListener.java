// Stand-in for the ad SDK's download-engine header-fetch callback (not in the first commit).
package com.ss.android.socialbase.downloader.network;

import java.util.Map;

public interface IFetchHttpHeadInfoListener {
    void onFetchFinished(Map<String, String> headers);
}
