// Stand-in for the ad SDK's fallback request sender (not in the first commit): requests go out
// through the host's network client, type 1 as a post.
package com.ss.android.downloadlib.request.post;

import android.content.Context;

import com.ss.android.download.api.config.NetworkCallback;
import com.ss.android.downloadlib.addownload.AdDownloadHost;

public class RequestManager {
    private static final RequestManager INSTANCE = new RequestManager();
    private boolean ready;

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, boolean enable) {
        ready = enable;
    }

    public void send(RequestInfo info, NetworkCallback callback) {
        if (!ready || info == null || info.url == null) {
            return;
        }
        NetworkCallback answer = callback != null ? callback : new NetworkCallback() {
            @Override
            public void onResponse(String response) {
            }

            @Override
            public void onError(Throwable throwable) {
            }
        };
        if (info.type == 1) {
            AdDownloadHost.getNetworkClient().post(info.url, new byte[0], null, info.flag, answer);
        } else {
            AdDownloadHost.getNetworkClient().request("GET", info.url, null, answer);
        }
    }

    public void reset() {
        ready = false;
    }
}
