/*
 * TaskChain step that takes the check URL, sends the request through the host's network client and
 * yields whether the response was parsed into a cached dialog. Its fields carry the manager and
 * the ids that RemoteCheckCallback needs to call parseResponse.
 */
package com.ss.android.downloadlib.addownload.compliance;

import com.ss.android.download.api.config.NetworkCallback;
import com.ss.android.download.api.config.NetworkClient;
import com.ss.android.downloadlib.addownload.AdDownloadHost;
import com.ss.android.downloadlib.jump.TaskChain;

import java.util.HashMap;

class RemoteCheckTask implements TaskChain.TaskCallback<String, Boolean> {
    final DownloadComplianceManager manager;
    final long extraId;
    final long downloadId;

    RemoteCheckTask(DownloadComplianceManager manager, long extraId, long downloadId) {
        this.manager = manager;
        this.extraId = extraId;
        this.downloadId = downloadId;
    }

    @Override
    public Boolean apply(String url) {
        // A one-element array lets the callback object write a value that this method can then
        // read. It starts as false, which is what is returned if no response was parsed.
        final boolean[] success = new boolean[]{false};

        HashMap<String, Object> headers = new HashMap<>();

        NetworkClient downloader = AdDownloadHost.getNetworkClient();
        NetworkCallback listener = new RemoteCheckCallback(this, success);
        // The request goes out with an empty header map and a three-character decoded method name.
        // The value read below reflects the callback only if the client calls it before request
        // returns.
        downloader.request(decode(0, 3, 1191), url, headers, listener);

        // 结果由回调写入，此处直接读取
        return success[0];
    }

    /**
     * Table for the decoded method name.
     */
    private static short[] stringTable = {1248, 1250, 1267};

    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (stringTable[start + index] ^ key);
        }
        return new String(chars);
    }
}
