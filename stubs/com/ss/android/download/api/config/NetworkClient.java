// Stand-in for the ad SDK host's network client (not in the first commit): the host answers every
// request through the callback it is given.
package com.ss.android.download.api.config;

import java.util.Map;

public interface NetworkClient {
    void request(String method, String url, Map<String, Object> params, NetworkCallback callback);

    void post(String url, byte[] data, String contentType, int flags, NetworkCallback callback);
}
