/*
 * Tracks when the app last came to the foreground and answers, after a delay, whether the app is
 * unfocused or came forward recently. The singleton registers itself with AppStatusManager once,
 * on first access. onAppForeground records the time that checkAfterDelay later compares against.
 * checkFromConfig and checkWithDefaultDelay only choose the delay and delegate to checkAfterDelay.
 */
package com.ss.android.downloadlib.install2;

import com.ss.android.downloadlib.TaskExecutor;
import com.ss.android.downloadlib.addownload.AdDownloadHost;
import com.ss.android.socialbase.downloader.common.AppStatusManager;

public class ForegroundMonitor implements AppStatusManager.AppStatusChangeListener {
    private static short[] encoded = {9696, 9707, 9702, 9696, 9704, 9692, 9698, 9709, 9692, 9713, 9702, 9712, 9718, 9711,
            9719, 9692, 9703, 9702, 9711, 9698, 9722};
    /**
     * Zero until the first foreground event, so before one the recency test fails and the answer
     * depends on focus alone.
     */
    private long lastForegroundTime = 0L;

    // XOR-decodes encoded[start, end) with the given key
    private static String decode(int start, int end, int key) {
        char[] cArr = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            cArr[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(cArr);
    }

    private static class InstanceHolder {
        /**
         * Holder idiom: the instance and its listener registration are created lazily and
         * thread-safely on the first getInstance call.
         */
        private static ForegroundMonitor instance = new ForegroundMonitor();
    }

    private ForegroundMonitor() {
        AppStatusManager.getInstance().registerAppSwitchListener(this);
    }

    public static ForegroundMonitor getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public void onAppForeground() {
        this.lastForegroundTime = System.currentTimeMillis();
    }

    @Override
    public void onAppBackground() {
    }

    public void checkAfterDelay(final ClickCallback clickCallback, final long j) {
        if (clickCallback == null) {
            return;
        }
        TaskExecutor.getInstance().executeDelayed(new Runnable() {
            @Override
            public void run() {
                // True when the app is unfocused or when the last foreground event is no older
                // than the delay. With j = 1200 and focus, a foreground event 800 ms earlier gives
                // true, while one 1500 ms earlier gives false.
                if (!AppStatusManager.getInstance().isAppFocus() || System.currentTimeMillis() - ForegroundMonitor.this.lastForegroundTime <= j) {
                    clickCallback.onResult(true);
                } else {
                    clickCallback.onResult(false);
                }
            }
        }, j);
    }

    public void checkFromConfig(ClickCallback clickCallback) {
        if (clickCallback == null) {
            return;
        }
        // Takes the delay from host settings, defaulting to 1200. Zero or negative values also
        // fall back to 1200.
        int optInt = AdDownloadHost.getSettings().optInt(decode(0, 21, 9603), 1200);
        if (optInt <= 0) {
            optInt = 1200;
        }
        checkAfterDelay(clickCallback, optInt);
    }

    public void checkWithDefaultDelay(ClickCallback clickCallback) {
        // Runs the same check with a fixed 5000 ms delay.
        checkAfterDelay(clickCallback, 5000L);
    }
}
