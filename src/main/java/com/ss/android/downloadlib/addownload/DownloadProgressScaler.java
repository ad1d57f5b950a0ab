/*
 * Reshapes progress along a square-root curve, so it rises fast at first and slowly near the end,
 * but only when two per-download settings both equal 1. scaleShortInfo feeds scaleBytes, which
 * turns bytes into a whole percentage, scales it with scaleProgress, and turns it back into bytes.
 */
package com.ss.android.downloadlib.addownload;

import com.ss.android.download.api.model.DownloadShortInfo;
import com.ss.android.socialbase.downloader.setting.DownloadSetting;

/**
 * 增加进度条缓慢平滑模式
 */
public class DownloadProgressScaler {
    /**
     * Values at or below 0 and at or above 100 pass through unchanged. Others become
     * floor(sqrt(p)*10): 25 gives 50, 81 gives 90, and 1 gives 10.
     */
    public static int scaleProgress(int id, int progress) {
        if(progress <= 0 || progress >= 100 || !isScalingEnabled(id)) {
            return progress;
        }
        return (int) (Math.sqrt(progress) * 10);
    }

    /**
     * Example: 300 of 1000 bytes is 30 percent, sqrt(30)*10 is about 54.8, which truncates to 54,
     * and 1000*54/100 gives 540 bytes. Precision is limited to whole percents.
     */
    public static long scaleBytes(int id, long currentBytes, long totalBytes) {
        if(!isScalingEnabled(id)) {
            return currentBytes;
        }
        if(currentBytes <= 0) {
            return 0;
        }
        if(totalBytes <= 0) {
            return currentBytes;
        }
        long realProgress = currentBytes * 100 / totalBytes;
        int scaleProgress = scaleProgress(id, (int) realProgress);
        return totalBytes * scaleProgress / 100;
    }

    /**
     * Overwrites currentBytes on the object passed in and returns that same object; the id is
     * narrowed to int.
     */
    public static DownloadShortInfo scaleShortInfo(DownloadShortInfo shortInfo){
        if (shortInfo == null || !(isScalingEnabled((int)shortInfo.id))) {
            return shortInfo;
        }
        shortInfo.currentBytes = scaleBytes((int)shortInfo.id,shortInfo.currentBytes,shortInfo.totalBytes);
        return shortInfo;
    }

    /**
     * Both keys must read 1, and each defaults to 0 when absent.
     */
    private static boolean isScalingEnabled(int id) {
        return DownloadSetting.obtain(id).optInt(decodeString(0,46,392), 0) == 1 &&
                DownloadSetting.obtain(id).optInt(decodeString(46,67,9353), 0) == 1;
    }


    private static short[] encodedChars = { 504, 489, 509, 507, 
493, 471, 487, 504, 508, 481, 485, 481, 507, 493, 
471, 504, 506, 493, 508, 493, 486, 492, 471, 492, 
487, 511, 486, 484, 487, 489, 492, 471, 504, 493, 
506, 491, 493, 486, 508, 471, 507, 511, 481, 508, 
491, 480, 9465, 9448, 9468, 9466, 9452, 9430, 9446, 
9465, 9469, 9440, 9444, 9440, 9466, 9452, 9430, 9466, 
9470, 9440, 9469, 9450, 9441 };
    private static String decodeString(int start, int end, int xorValue)
    {
        char[] buffer = new char[end-start];
        for (int i=0; i<end-start; i++)
            buffer[i] = (char) (DownloadProgressScaler.encodedChars[start+i] ^ xorValue);
        return new String(buffer);
    }
}
