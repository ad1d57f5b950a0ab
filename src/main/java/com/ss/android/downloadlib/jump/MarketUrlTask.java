package com.ss.android.downloadlib.jump;

import android.content.Context;
import android.net.Uri;

import com.ss.android.downloadlib.addownload.AdDownloadHost;
import com.ss.android.downloadlib.addownload.model.AdDownloadEntry;
import com.ss.android.socialbase.appdownloader.environment.ParamResolver;

import org.json.JSONObject;

/**
 * This runnable builds a lookup URI from settings and sends it to the host network client.
 * MarketUrlCallback then opens the result.
 */
final class MarketUrlTask implements Runnable {
    private static short[] ENCODED = {-19080, -16957, -16938, -22828, -22834, -26338, -26363, -19297, -19325, -19325,
            -19321, -19324, -23268, -23266, -23281, -18497, -18509, -18528, -18503, -18505, -18522, -18456, -18435,
            -18435, -18506, -18505, -18522, -18509, -18501, -18498, -18527, -18451, -18501, -18506, -18449};
    final String url;
    final Context context;
    final AdDownloadEntry entry;

    MarketUrlTask(String url, Context context, AdDownloadEntry entry) {
        this.url = url;
        this.context = context;
        this.entry = entry;
    }

    @Override
    public void run() {
        JSONObject globalInfo = AdDownloadHost.getSettings();
        final JSONObject extra = new JSONObject();
        int result = 1;

        try {
            String oneModeKey = globalInfo.optString(decode(0, 1, -19189));
            String authority = ParamResolver.resolve(globalInfo.optString(decode(1, 3, -16991)), oneModeKey);
            String path = ParamResolver.resolve(globalInfo.optString(decode(3, 5, -22858)), oneModeKey);
            String param = ParamResolver.resolve(globalInfo.optString(decode(5, 7, -26244)), oneModeKey);
            Uri.Builder builder = new Uri.Builder();
            // The authority, path and parameter name all come from settings resolved with the same
            // key, and the target URL is the parameter's value.
            builder.scheme(decode(7, 12, -19209)).authority(authority)
                    .appendPath(path).appendQueryParameter(param, url);

            AdDownloadHost.getNetworkClient().request(decode(12, 15, -23205), builder.build().toString(), null,
                    new MarketUrlCallback(this, extra));
            // The result is set only after the request is handed off. Any earlier throw leaves it
            // at 1 and reports error type 4 with open type 9.
            result = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result != 0) {
            AppJumpHelper.reportOpenResult(this.entry, extra, 4, 9, decode(15, 35, -18478) + this.url);
        }
    }

    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (ENCODED[start + i] ^ key);
        }
        return new String(chars);
    }
}
