package com.ss.android.downloadlib.jump;

import android.content.Context;

import com.ss.android.downloadlib.addownload.AdDownloadHost;
import com.ss.android.downloadlib.addownload.model.AdDownloadEntry;
import com.ss.android.socialbase.appdownloader.environment.ParamResolver;

import org.json.JSONObject;

/**
 * This runnable posts an encoded JSON body to a configured entrance, and ConfigPostCallback
 * handles the reply. Nothing catches a throw here, so a failure before the post sends no report.
 */
final class ConfigPostTask implements Runnable {
    private static short[] ENCODED = {-26344, -21315, -16548, -22114, -23013, -20632, -20615, -20615, -20635, -20640,
            -20630, -20632, -20611, -20640, -20634, -20633, -20698, -20634, -20630, -20611, -20628, -20611, -20700,
            -20614, -20611, -20613, -20628, -20632, -20636, -20686, -20611, -20611, -20700, -20627, -20632, -20611,
            -20632, -20684, -20632};
    final String url;
    final Context context;
    final AdDownloadEntry entry;

    ConfigPostTask(String url, Context context, AdDownloadEntry entry) {
        this.url = url;
        this.context = context;
        this.entry = entry;
    }

    @Override
    public void run() {
        JSONObject globalInfo = AdDownloadHost.getSettings();
        String oneModeKey = globalInfo.optString(decode(0, 1, -26261));
        final JSONObject extra = new JSONObject();
        String postEntrance = ParamResolver.resolve(globalInfo.optString(decode(1, 2, -21307)), oneModeKey);

        JSONObject postJson = new JSONObject();
        JsonUtils.put(postJson, decode(2, 3, -16600), decode(3, 4, -22040));
        JsonUtils.put(postJson, decode(4, 5, -22933), this.url);

        // The encoder receives the body bytes in the platform default charset together with their
        // full length.
        byte[] postArray = postJson.toString().getBytes();
        byte[] postData = AdDownloadHost.getDataEncoder().encode(postArray, postArray.length);
        AdDownloadHost.getNetworkClient().post(postEntrance, postData, decode(5, 39, -20727), 0,
                new ConfigPostCallback(this, extra));
    }

    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (ENCODED[start + i] ^ key);
        }
        return new String(chars);
    }
}
