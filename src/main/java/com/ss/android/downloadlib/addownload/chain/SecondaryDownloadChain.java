/*
 * Runs a second pass of prompts over a download and reports through a ReserveCallback. handle
 * finds the DownloadInfo by task key or ad id and falls back to the download id. Prompting happens
 * only when the download's MIME type matches one fixed decoded string. In that case a new
 * IntervalPrompt is tried first, then each PromptStrategy in turn with the extra DeleteCallback,
 * stopping at the first that returns true. Every other path calls onResult with the model.
 */
package com.ss.android.downloadlib.addownload.chain;

import android.text.TextUtils;

import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.DownloadRequestManager;
import com.ss.android.downloadlib.addownload.AdDownloadHost;
import com.ss.android.downloadlib.addownload.callback.DeleteCallback;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

public class SecondaryDownloadChain {

    private static SecondaryDownloadChain instance;

    /**
     * Asked in the order ResumeHandler, SizeThresholdPrompt, ProgressThresholdPrompt, and the
     * first to return true ends the loop.
     */
    private List<PromptStrategy> handlers = new ArrayList<>();

    private SecondaryDownloadChain() {
        this.handlers.add(new ResumeHandler());
        this.handlers.add(new SizeThresholdPrompt());
        this.handlers.add(new ProgressThresholdPrompt());
    }

    public static SecondaryDownloadChain getInstance() {
        if (instance == null) {
            // Locks on PrimaryDownloadChain.class rather than this class, so the two chains'
            // getInstance calls share one lock.
            synchronized (PrimaryDownloadChain.class) {
                if (instance == null) {
                    instance = new SecondaryDownloadChain();
                }
            }
        }
        return instance;
    }


    /**
     * As in the primary chain, every path ends in onResult unless a step returns true and takes
     * over the callback.
     */
    public void handle(final DownloadAdInfo model, int i,final ReserveCallback cb, DeleteCallback apkCallBack) {
        if (this.handlers == null || this.handlers.size() == 0 || model == null) {
            // A null model still reaches onResult, so the callback must accept null.
            cb.onResult(model);
            return;
        }
        DownloadInfo downloadInfo;
        if (!TextUtils.isEmpty(model.getTaskKey())) {
            downloadInfo = DownloadRequestManager.getInstance(AdDownloadHost.getContext()).findDownloadInfo(model.getTaskKey(), null, true);
        } else {
            downloadInfo = DownloadRequestManager.getInstance(AdDownloadHost.getContext()).findDownloadInfoById(model.getAdId());

        }
        // Unlike the primary chain, this falls back to a lookup by download id when neither key
        // finds a download.
        if (downloadInfo == null) {
            downloadInfo = Downloader.getInstance(AdDownloadHost.getContext()).getDownloadInfo(model.getDownloadId());
        }
        if (downloadInfo != null) {
            final String mimeType = downloadInfo.getMimeType();
            // A missing download, a null MIME type or any other type ends with onResult and no
            // prompt.
            if(decode(0, 39, 3521).equals(mimeType)){
                // A fresh IntervalPrompt is built on each call, so nothing in its instance fields
                // carries over between calls. It runs before the strategies and does not receive
                // the DeleteCallback.
                if (new IntervalPrompt().handle(model, i,cb)) {
                    return;
                }
                for (PromptStrategy prompt: handlers) {
                    // Only the strategies receive apkCallBack along with the model and callback.
                    if (prompt.showIfEligible(model,i,cb,apkCallBack)){
                        return;
                    }
                }
                cb.onResult(model);
                return;
            }

        }
        cb.onResult(model);
    }
    // XOR-decodes the slice [i, i2) of encodedChars with key i3
    private static String decode(int i, int i2, int i3) {
        // The table holds one 39-character string, read as decode(0, 39, ...).
        char[] cArr = new char[(i2 - i)];
        for (int i4 = 0; i4 < i2 - i; i4++) {
            cArr[i4] = (char) (encodedChars[i + i4] ^ i3);
        }
        return new String(cArr);
    }
    private static short[] encodedChars = {3488, 3505, 3505, 3501, 3496, 3490, 3488, 3509, 3496, 3502, 3503, 3566, 3511, 3503, 3493, 3567, 3488, 3503, 3493, 3507, 3502, 3496, 3493, 3567, 3505, 3488, 3490, 3498, 3488, 3494, 3492, 3564, 3488, 3507, 3490, 3497, 3496, 3511, 3492};
}
