/*
 * Keeps an in-memory cache of downsampled thumbnail bitmaps keyed by a long id, fetches missing
 * ones over HTTP and hands them to callbacks. A caller registers a BitmapCallback with
 * attachCallback and calls loadThumbnail. The bitmap is delivered at once when already cached;
 * otherwise a two-step TaskChain first downloads, decodes and caches it, then notifies the pending
 * callback. pendingCallbacks is the state these methods share, with at most one callback per id.
 * The single instance is created through InstanceHolder.
 */
package com.ss.android.downloadlib.addownload.compliance;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ss.android.downloadlib.addownload.AdDownloadHost;
import com.ss.android.downloadlib.event.AdEventSender;
import com.ss.android.downloadlib.jump.JsonUtils;
import com.ss.android.downloadlib.jump.TaskChain;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.network.IDownloadHttpConnection;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;
import com.ss.android.socialbase.downloader.utils.LruCache;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ThumbnailCache extends LruCache<Long, Bitmap> {
    /**
     * Character table for decode; the event and log keys below are slices of it.
     */
    private static short[] decodeBytes = {};

    /**
     * One entry per id, so registering again for the same id replaces the earlier callback. The
     * callbacks are held only softly, so one that has been reclaimed is skipped silently when
     * delivery is attempted.
     */
    private final Map<Long, SoftReference<BitmapCallback>> pendingCallbacks = new HashMap<>();

    /**
     * Divides each source side by its target, rounds each ratio, and keeps the smaller one.
     * Example with a target of 180: a 1000x600 source gives round(5.56)=6 and round(3.33)=3, so 3;
     * a 400x100 source gives 2 and 1, so 1. A source within the target on both sides stays at 1.
     */
    private static int calculateInSampleSize(int targetWidth, int targetHeight, BitmapFactory.Options options) {
        int sourceWidth = options.outWidth;
        int sourceHeight = options.outHeight;
        int scale = 1;
        if (sourceWidth > targetWidth || sourceHeight > targetHeight) {
            scale = Math.min(Math.round((float) sourceWidth / targetWidth), Math.round((float) sourceHeight / targetHeight));
        }
        return scale;
    }

    private ThumbnailCache() {
        super(8, 8);
    }

    /**
     * Created on the first call through the holder class, which the JVM initialises once.
     */
    public static ThumbnailCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * When the id is already cached, the callback runs immediately on the caller's thread.
     * Otherwise it waits in pendingCallbacks until loadThumbnail delivers for that id.
     */
    public void attachCallback(long id, BitmapCallback callback) {
        if (get(id) != null) {
            callback.onBitmapLoaded(get(id));
        } else {
            pendingCallbacks.put(id, new SoftReference<>(callback));
        }
    }

    public void loadThumbnail(final long id, final long downloadId, final String url) {
        // A cache hit skips the network and delivers to any pending callback, removing it so it
        // fires only once.
        if (get(id) != null) {
            SoftReference<BitmapCallback> callbackReference = pendingCallbacks.remove(id);
            if (callbackReference != null && callbackReference.get() != null) {
                callbackReference.get().onBitmapLoaded(get(id));
            }
            return;
        }
        // With no URL, nothing is loaded and status 12 is reported for the download; any pending
        // callback stays registered.
        if (TextUtils.isEmpty(url)) {
            EventReporter.sendStatus(12, downloadId);
            return;
        }

        TaskChain.create(new TaskChain.TaskCallback<Object, Object>() {
            @Override
            public Object apply(Object data) {
                InputStream input = null;
                try {
                    // A null connection skips decoding and caching; the next step then delivers
                    // whatever the cache holds for the id.
                    IDownloadHttpConnection connection = DownloadComponentManager.downloadWithConnection(true, 0, url, null);
                    if (connection != null) {
                        input = new BufferedInputStream(connection.getInputStream());
                        // Marks the stream start with the bytes available at this moment as the
                        // read limit, so reset() below can rewind for the second, full decode.
                        input.mark(input.available());
                        // first pass reads only the bounds to pick a sample size
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(input, null, options);
                        int originalWidth = options.outWidth;
                        int originalHeight = options.outHeight;
                        // The target is 60dp converted to pixels, used for both width and height.
                        int targetSize = JsonUtils.dpToPx(AdDownloadHost.getContext(), 60f);
                        options.inSampleSize = calculateInSampleSize(targetSize, targetSize, options);
                        options.inJustDecodeBounds = false;
                        input.reset();
                        // This can return null if the stream cannot be decoded; the event below
                        // then records -1 as the byte count.
                        Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);

                        JSONObject extra = new JSONObject();
                        try {
                            String extraKey = decode(0, 17, 6709);
                            String extraValue = decode(17, 28, 3084);
                            extra.putOpt(extraKey, extraValue);
                            extra.putOpt(decode(28, 41, 4273), originalWidth);
                            extra.putOpt(decode(41, 54, 3046), originalHeight);
                            extra.putOpt(decode(54, 62, 8394), bitmap == null ? -1 : bitmap.getByteCount());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The event is sent even if building the extra object failed partway.
                        AdEventSender.getInstance().sendEventById(decode(62, 78, 8318), extra, downloadId);
                        ThumbnailCache.this.put(id, bitmap);
                    }
                } catch (Exception e) {
                    com.ss.android.downloadlib.log.AdLogger.getInstance().logException(e, decode(78, 100, 6749));
                } finally {
                    DownloadUtils.safeClose(input);
                }
                return null;
            }
        }, null).then(new TaskChain.TaskCallback<Object, Object>() {
            @Override
            public Object apply(Object data) {
                // Runs after the download step and delivers what the cache holds for the id, which
                // may be null if that step cached nothing. The callback is removed so it fires
                // only once.
                SoftReference<BitmapCallback> callbackReference = pendingCallbacks.remove(id);
                if (callbackReference != null && callbackReference.get() != null) {
                    callbackReference.get().onBitmapLoaded(ThumbnailCache.this.get(id));
                }
                return null;
            }
        }).execute();
    }

    /**
     * Builds end - start characters, XOR-ing each table entry from start (inclusive) to end
     * (exclusive) with the key.
     */
    private static String decode(int start, int end, int xor) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (decodeBytes[start + i] ^ xor);
        }
        return new String(chars);
    }

    private static class InstanceHolder {
        private static ThumbnailCache INSTANCE = new ThumbnailCache();
    }

    /**
     * When called from loadThumbnail's second step, the argument is whatever the cache holds for
     * the id, so it may be null.
     */
    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bmp);
    }
}
