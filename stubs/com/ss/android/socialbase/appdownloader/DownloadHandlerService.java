// Stand-in for the ad SDK's download-engine service (not in the first commit): receives the
// notification and receiver actions. Their action names and extras are hidden strings the
// stand-in engine cannot read, so it acts on none and stops.
package com.ss.android.socialbase.appdownloader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DownloadHandlerService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
