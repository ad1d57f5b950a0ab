// Stand-in for the ad SDK's notification icon cache (not in the first commit): icons are fetched
// through the engine's connection, which the stand-in engine does not have, so only icons put in
// directly are kept.
package com.ss.android.socialbase.appdownloader.notification;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.network.IDownloadHttpConnection;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IconCache {
    private static final IconCache INSTANCE = new IconCache();
    private final Map<Integer, Bitmap> icons = new ConcurrentHashMap<>();

    public static IconCache getInstance() {
        return INSTANCE;
    }

    public Bitmap getIcon(int id) {
        return icons.get(id);
    }

    public void loadIcon(final int id, final String url) {
        if (url == null) {
            return;
        }
        DownloadComponentManager.submitIOTask(() -> {
            IDownloadHttpConnection connection = DownloadComponentManager.downloadWithConnection(true, 0, url, null);
            if (connection == null) {
                return;
            }
            try (InputStream input = connection.getInputStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                if (bitmap != null) {
                    icons.put(id, bitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
