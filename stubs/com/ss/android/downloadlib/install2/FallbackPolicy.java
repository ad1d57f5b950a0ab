// Stand-in for the ad SDK's open fallback rule (not in the first commit): when its link does not
// open, an ad with a package falls back to opening the app.
package com.ss.android.downloadlib.install2;

import android.text.TextUtils;

import com.ss.android.downloadad.api.model.DownloadAdInfo;

public class FallbackPolicy {
    public static boolean canFallback(DownloadAdInfo adInfo) {
        return adInfo != null && !TextUtils.isEmpty(adInfo.getPackageName());
    }
}
