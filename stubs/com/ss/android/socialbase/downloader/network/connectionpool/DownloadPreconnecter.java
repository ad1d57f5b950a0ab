// Stand-in for the ad SDK's download-engine header prefetch (not in the first commit): asks the
// host's network client for the URL's headers, which the host answers as a JSON object; a failed
// request gives no headers.
package com.ss.android.socialbase.downloader.network.connectionpool;

import com.ss.android.download.api.config.NetworkCallback;
import com.ss.android.downloadlib.addownload.AdDownloadHost;
import com.ss.android.socialbase.downloader.network.IFetchHttpHeadInfoListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class DownloadPreconnecter {
    public static void asyncFetchHttpHeadInfo(String url, final IFetchHttpHeadInfoListener listener) {
        AdDownloadHost.getNetworkClient().request("HEAD", url, null, new NetworkCallback() {
            @Override
            public void onResponse(String response) {
                Map<String, String> headers = new HashMap<>();
                try {
                    JSONObject json = new JSONObject(response);
                    Iterator<String> keys = json.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        headers.put(key, json.optString(key));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onFetchFinished(headers);
            }

            @Override
            public void onError(Throwable throwable) {
                listener.onFetchFinished(Collections.<String, String>emptyMap());
            }
        });
    }
}
