/*
 * Runs a download request through an ordered list of four handlers and reports the outcome through
 * a ReserveCallback. handle first looks up the DownloadInfo, by task key when one is set and
 * otherwise by ad id. Handlers are consulted only when a download is found and its MIME type
 * equals one fixed decoded string. They are asked in the order they were added, and the first
 * handler returning true takes over the callback and ends the chain. In every other case onResult
 * receives the same model. A per-download integer setting decides whether all handlers run or only
 * WifiOnlyHandler.
 */
package com.ss.android.downloadlib.addownload.chain;

import android.content.Context;
import android.text.TextUtils;

import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.DownloadRequestManager;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.setting.DownloadSetting;

import java.util.ArrayList;
import java.util.List;

public class PrimaryDownloadChain
{
    /**
     * Created once in getInstance under the class lock and reused for every later call.
     */
    private static PrimaryDownloadChain instance;
    /**
     * Order matters, since the first handler to return true ends the loop in handle.
     */
    private List<DownloadHandler> handlers = new ArrayList<>();
    
    /**
     * IntervalPrompt is added first, so it is asked before the other handlers whenever the full
     * chain runs.
     */
    private PrimaryDownloadChain() {
        this.handlers.add(new IntervalPrompt());
        this.handlers.add(new WifiOnlyHandler());
        this.handlers.add(new ProgressLimitHandler());
        this.handlers.add(new SizeLimitHandler());
    }
    
    /**
     * The outer check skips the lock once the instance exists. The inner check stops two threads
     * that both passed the outer check from each building a chain.
     */
    public static PrimaryDownloadChain getInstance() {
        if (com.ss.android.downloadlib.addownload.chain.PrimaryDownloadChain.instance == null) {
            synchronized (PrimaryDownloadChain.class) {
                if (com.ss.android.downloadlib.addownload.chain.PrimaryDownloadChain.instance == null) {
                    com.ss.android.downloadlib.addownload.chain.PrimaryDownloadChain.instance = new PrimaryDownloadChain();
                }
            }
        }
        return com.ss.android.downloadlib.addownload.chain.PrimaryDownloadChain.instance;
    }
    
    /**
     * Every path either hands the request to a handler that returned true or calls onResult
     * once, so the caller always gets a result unless a handler claims it.
     */
    public void handle(final DownloadAdInfo downloadAdInfo, final int n, final ReserveCallback reserveCallback) {
        // A null downloadAdInfo still reaches onResult, so the callback must accept null.
        if (this.handlers == null || this.handlers.size() == 0 || downloadAdInfo == null) {
            reserveCallback.onResult(downloadAdInfo);
            return;
        }
        DownloadInfo downloadInfo;
        // TextUtils.isEmpty treats both null and "" as empty, so either case falls back to the ad
        // id lookup.
        if (!TextUtils.isEmpty(downloadAdInfo.getTaskKey())) {
            downloadInfo = DownloadRequestManager.getInstance((Context) null).findDownloadInfo(downloadAdInfo.getTaskKey(), null, true);
        }
        else {
            downloadInfo = DownloadRequestManager.getInstance((Context) null).findDownloadInfoById(downloadAdInfo.getAdId());
        }
        if (downloadInfo != null) {
            final String mimeType = downloadInfo.getMimeType();
            // Any other MIME type, a null type, or a download that was not found goes straight to
            // onResult without asking any handler.
            if(decode(0, 39, 9605).equals(mimeType)){
                boolean b = true;
                // The setting is read per download id with a default of 0. Only the exact value 1
                // keeps b true, so 0, 2 or a missing key limit the loop to WifiOnlyHandler.
                if (DownloadSetting.obtain(downloadAdInfo.getDownloadId()).optInt(decode(39, 60, 9199), 0) != 1) {
                    b = false;
                }
                // with the setting off, only the WifiOnlyHandler is asked
                for (final DownloadHandler downloadHandler : this.handlers) {
                    // Because the condition short-circuits, handle() is never called on a skipped
                    // handler. With b false, IntervalPrompt, ProgressLimitHandler and
                    // SizeLimitHandler are passed over untouched.
                    if ((b || downloadHandler instanceof WifiOnlyHandler) && downloadHandler.handle(downloadAdInfo, n, reserveCallback)) {
                        return;
                    }
                }
                // Reached when no handler claimed the request, so the caller still gets its
                // result.
                reserveCallback.onResult(downloadAdInfo);
                return;
            }
        }
        reserveCallback.onResult(downloadAdInfo);
    }
    // XOR-decodes the slice [i, i2) of encodedChars with key i3
    private static String decode(int i, int i2, int i3) {
        // The result has i2 - i characters. For example, decode(39, 60, ...) reads indices 39 to
        // 59, which is 21 characters and ends exactly at the table's length.
        char[] cArr = new char[(i2 - i)];
        for (int i4 = 0; i4 < i2 - i; i4++) {
            cArr[i4] = (char) (encodedChars[i + i4] ^ i3);
        }
        return new String(cArr);
    }
    /**
     * Two encoded strings stored back to back: indices 0–38 for the first and 39–59 for the
     * second.
     */
    private static short[] encodedChars = {9700, 9717, 9717, 9705, 9708, 9702, 9700, 9713, 9708, 9706, 9707, 9642, 9715, 9707, 9697, 9643, 9700, 9707, 9697, 9719, 9706, 9708, 9697, 9643, 9717, 9700, 9702, 9710, 9700, 9698, 9696, 9640, 9700, 9719, 9702, 9709, 9708, 9715, 9696, 9119, 9102, 9114, 9116, 9098, 9136, 9088, 9119, 9115, 9094, 9090, 9094, 9116, 9098, 9136, 9116, 9112, 9094, 9115, 9100, 9095};
}
