// Stand-in for the ad SDK host's network callback (not in the first commit).
package com.ss.android.download.api.config;

public interface NetworkCallback {
    void onResponse(String response);

    void onError(Throwable throwable);
}
