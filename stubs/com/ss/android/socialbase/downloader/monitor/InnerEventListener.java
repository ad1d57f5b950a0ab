// Stand-in for the ad SDK's download-engine event hook (not in the first commit).
package com.ss.android.socialbase.downloader.monitor;

import org.json.JSONObject;

public interface InnerEventListener {
    void onEvent(int id, String event, JSONObject params);

    void onUnityEvent(int id, String event, JSONObject params);
}
