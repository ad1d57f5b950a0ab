/*
 * Listens for changes to a download's reserve-on-Wi-Fi status and reports each change as an
 * analytics event. The event carries the new and previous status values and is attached to the ad
 * info that AdDownloadRegistry returns for the download.
 */
package com.ss.android.downloadlib.addownload;

import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.addownload.model.AdDownloadRegistry;
import com.ss.android.downloadlib.event.AdEventSender;
import com.ss.android.socialbase.downloader.downloader.IReserveWifiStatusListener;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiStatusReporter implements IReserveWifiStatusListener {
    @Override
    public void onStatusChanged(DownloadInfo info, int lastStatus, int currentStatus) {
        DownloadAdInfo adInfo =  AdDownloadRegistry.getInstance().getAdInfo(info);
        JSONObject jsonObject = new JSONObject();
        // A JSONException is only printed, so the event below is sent even if a field could not be
        // added.
        try {
            jsonObject.putOpt(decodeString(0,19,-31049), currentStatus);
            jsonObject.putOpt(decodeString(19,38,-25445), lastStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Every change is sent under the same decoded label, with only the two status values
        // varying.
        AdEventSender.getInstance().sendEventWithLabel(decodeString(38,56,-28192), jsonObject, adInfo);
    }


    private static short[] encodedChars = { -31035, -31022, -31036, -31022, 
-31035, -31039, -31022, -31000, -31040, -31010, -31023, -31010, -31000, -31036, 
-31016, -31038, -31035, -31020, -31022, -25367, -25346, -25368, -25346, 
-25367, -25363, -25346, -25404, -25364, -25358, -25347, -25358, -25404, 
-25368, -25361, -25350, -25361, -25362, -25368, -28272, -28287, -28267, 
-28269, -28283, -28225, -28270, -28283, -28269, -28283, -28270, -28266, 
-28283, -28225, -28265, -28279, -28282, -28279 };
    /**
     * Each of the three ranges in the table is decoded with its own XOR value, for example (0, 19,
     * -31049) for the first 19 entries.
     */
    private static String decodeString(int start, int end, int xorValue)
    {
        char[] buffer = new char[end-start];
        for (int i=0; i<end-start; i++)
            buffer[i] = (char) (WifiStatusReporter.encodedChars[start+i] ^ xorValue);
        return new String(buffer);
    }
}
