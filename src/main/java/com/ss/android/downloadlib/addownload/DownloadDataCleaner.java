/*
 * When a host setting enables it, deletes a download's package file, clears the downloader's
 * record for it, and then, on the main thread, shows a message and sets the matching action
 * handler to idle. The instance owns a main-looper Handler that is created on first use. The URL
 * is captured before the record is cleared, and the handler is looked up by that URL inside the
 * posted Runnable.
 */
package com.ss.android.downloadlib.addownload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ss.android.downloadlib.DownloadTaskManager;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.io.File;

/**
 * 清理安装包及下载数据
 */
public class DownloadDataCleaner {
    private volatile static DownloadDataCleaner instance;

    /**
     * Builds the shared instance with double-checked locking on a volatile field.
     */
    public static DownloadDataCleaner getInstance() {
        if (instance == null) {
            synchronized (DownloadDataCleaner.class) {
                if (instance == null) {
                    instance = new DownloadDataCleaner();
                }
            }
        }
        return instance;
    }

    /**
     * 默认不开启
     */
    public boolean isCleanEnabled() {
        // Only the value 1 enables cleaning; a missing key (default 0) or any other value disables
        // it.
        return AdDownloadHost.getSettings().optInt(decodeString(0, 38, 5446), 0) == 1;
    }

    /**
     * 1.删除安装包
     * 2.清除下载数据
     * 3.在主线程提示并通知对应的下载处理
     **/
    public void cleanDownloadData(Context context, DownloadInfo downloadInfo) {
        if(!isCleanEnabled()){
            return;
        }
        if(downloadInfo == null){
            return;
        }
        try {
            //删除安装包文件
            File packageFile = new File(downloadInfo.getSavePath(), downloadInfo.getName());
            if(packageFile.isFile() && packageFile.exists()){
                packageFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Created on first use and reused for every later clean.
        if(mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        // Copied into a final local so the Runnable can use it after the record has been cleared.
        final String url = downloadInfo.getUrl();
        //清除下载数据
        Downloader.getInstance(context).clearDownloadData(downloadInfo.getId());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Shows a type-3 message with a 9-char text decoded by the Runnable's own table.
                AdDownloadHost.getDownloadUi().showMessage(3,
                        AdDownloadHost.getContext(), null,
                        decodeString(0,9,-26350), null, 0);

                // When no handler is registered for the URL, the message is still shown but
                // nothing is notified.
                DownloadActionHandler downLoadInfo = DownloadTaskManager.getInstance().findHandler(url);
                if (downLoadInfo != null) {
                    downLoadInfo.notifyIdle();
                }
            }


            private static short[] encodedChars = { -10471, 5743, -16349, 5175, 
26142, 4837, 2271, 4807, 26131 };
            // The Runnable carries its own table and decoder, separate from the outer class's
            // ones.
            private static String decodeString(int start, int end, int xorValue)
            {
                char[] buffer = new char[end-start];
                for (int i=0; i<end-start; i++)
                    buffer[i] = (char) (encodedChars[start+i] ^ xorValue);
                return new String(buffer);
            }
        });

    }

    private Handler mainHandler = null;


    private static short[] encodedChars = { 5408, 5417, 5428, 5412, 
5423, 5410, 5401, 5423, 5416, 5424, 5415, 5418, 5423, 5410, 
5426, 5411, 5401, 5410, 5417, 5425, 5416, 5418, 5417, 5415, 
5410, 5401, 5408, 5423, 5418, 5411, 5401, 5423, 5416, 5429, 
5426, 5415, 5418, 5418 };
    private static String decodeString(int start, int end, int xorValue)
    {
        char[] buffer = new char[end-start];
        for (int i=0; i<end-start; i++)
            buffer[i] = (char) (DownloadDataCleaner.encodedChars[start+i] ^ xorValue);
        return new String(buffer);
    }
}
