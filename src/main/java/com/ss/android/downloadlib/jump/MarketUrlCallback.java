package com.ss.android.downloadlib.jump;

import android.net.Uri;
import android.text.TextUtils;

import com.ss.android.download.api.config.NetworkCallback;
import com.ss.android.downloadlib.addownload.model.DownloadInstallInfo;
import com.ss.android.downloadlib.install2.ClickActionHandler;

import org.json.JSONObject;

/**
 * This callback handles the lookup response for MarketUrlTask. It always ends in either the
 * secondary delegate open or a direct prefixed-URI open that is reported.
 */
class MarketUrlCallback implements NetworkCallback {
    private static short[] ENCODED = {8028, 8016, 8003, 8026, 8020, 8005, 7947, 7966, 7966, 8021, 8020, 8005, 8016,
            8024, 8029, 8002, 7950, 8024, 8021, 7948, 1848, 1844, 1831, 1854, 1840, 1825, 1903, 1914, 1914, 1841, 1840,
            1825, 1844, 1852, 1849, 1830, 1898, 1852, 1841, 1896, 3873, 3898, 3875, 3875, 9312, 9312, 9328, 9339, 9315,
            9338, 9336, 9339, 9333, 9328, 9329, 9318, 9291, 9337, 9329, 9319, 9319, 9333, 9331, 9329};
    final MarketUrlTask owner;
    final JSONObject object;

    MarketUrlCallback(MarketUrlTask owner, JSONObject object) {
        this.owner = owner;
        this.object = object;
    }

    @Override
    public void onResponse(String result) {
        boolean handled = false;

        if (!TextUtils.isEmpty(result)) {
            String uri = AppJumpHelper.extractUrlParam(result);
            // The URI must survive two steps, the parameter extraction and taking the last path
            // segment. An empty result at either step causes the fallback.
            if (!TextUtils.isEmpty(uri) && !TextUtils.isEmpty(uri = AppJumpHelper.getLastPathSegment(uri))) {
                AppJumpHelper.openWithSecondaryUri(owner.context, owner.entry, owner.url, uri);
                handled = true;
            }
        }

        if (!handled) {
            String prefix = decode(0, 20, 7985);
            DownloadInstallInfo result0 = AppJumpHelper.openUri(owner.context, Uri.parse(prefix + owner.url));
            ClickActionHandler.logResult(result0, owner.entry, true);
            // Error type 10 means the response was empty or held no usable segment.
            AppJumpHelper.reportOpenResult(owner.entry, object, 10, 9, prefix + owner.url);
        }

    }

    @Override
    public void onError(Throwable e) {
        String prefix = decode(20, 40, 1877);
        DownloadInstallInfo downloadInstallInfo;
        downloadInstallInfo = AppJumpHelper.openUri(owner.context, Uri.parse(prefix + owner.url));
        ClickActionHandler.logResult(downloadInstallInfo, owner.entry, true);
        // A null throwable records a decoded placeholder instead of a message, and the report uses
        // error type 11.
        JsonUtils.put(object, decode(44, 64, 9236), (e != null) ? e.getMessage() : decode(40, 44, 3919));
        AppJumpHelper.reportOpenResult(owner.entry, object, 11, 9, prefix + owner.url);
    }

    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (ENCODED[start + i] ^ key);
        }
        return new String(chars);
    }
}
