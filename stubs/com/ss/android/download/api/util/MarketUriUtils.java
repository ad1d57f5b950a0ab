// Stand-in for the ad SDK's market-URI helper (not in the first commit).
package com.ss.android.download.api.util;

import android.net.Uri;

public class MarketUriUtils {
    public static boolean isMarketUri(Uri uri) {
        return uri != null && "market".equals(uri.getScheme());
    }

    public static String getPackageName(Uri uri) {
        return uri == null ? null : uri.getQueryParameter("id");
    }
}
