package com.ss.android.downloadlib.jump;

import android.net.Uri;

import com.ss.android.download.api.config.NetworkCallback;
import com.ss.android.downloadlib.addownload.model.DownloadInstallInfo;
import com.ss.android.downloadlib.install2.ClickActionHandler;

import org.json.JSONObject;

/**
 * This callback handles the reply to ConfigPostTask. A success body goes to
 * openWithConfigTemplate, and an error falls back to the direct prefixed-URI open.
 */
class ConfigPostCallback implements NetworkCallback {
    private static short[] ENCODED = {7032, 7028, 7015, 7038, 7024, 7009, 6959, 6970, 6970, 7025, 7024, 7009, 7028,
            7036, 7033, 7014, 6954, 7036, 7025, 6952, 3983, 3988, 3981, 3981, 3752, 3752, 3768, 3763, 3755, 3762, 3760,
            3763, 3773, 3768, 3769, 3758, 3715, 3761, 3769, 3759, 3759, 3773, 3771, 3769};
    final ConfigPostTask owner;
    final JSONObject object;

    ConfigPostCallback(ConfigPostTask owner, JSONObject object) {
        this.owner = owner;
        this.object = object;
    }

    @Override
    public void onResponse(String result) {
        AppJumpHelper.openWithConfigTemplate(owner.context, owner.url, result, owner.entry, object);
    }

    @Override
    public void onError(Throwable e) {
        String prefix = decode(0, 20, 6933);
        DownloadInstallInfo downloadInstallInfo;
        downloadInstallInfo = AppJumpHelper.openUri(owner.context, Uri.parse(prefix + owner.url));
        ClickActionHandler.logResult(downloadInstallInfo, owner.entry, true);
        // A null throwable records a decoded placeholder. The error is reported with error type 7
        // and open type 5.
        JsonUtils.put(object, decode(24, 44, 3804), (e != null) ? e.getMessage() : decode(20, 24, 4065));
        AppJumpHelper.reportOpenResult(owner.entry, object, 7, 5, prefix + owner.url);
    }

    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (ENCODED[start + i] ^ key);
        }
        return new String(chars);
    }
}
