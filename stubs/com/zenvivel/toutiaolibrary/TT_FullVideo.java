package com.zenvivel.toutiaolibrary;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import api.fullvideo.FullVideo_API_TT;

/**
 * Stand-in for the maker's full-screen video ad (TT_FullVideo). There is no ad network behind it:
 * every load answers, on the main thread, as a network with no ad to fill would, so nothing is
 * ever cached and show has nothing to show.
 */
public class TT_FullVideo {

    public static final int NO_FILL = -1;

    public void LoadTTFullVideo(Activity activity, String codeId, int orientation,
                                FullVideo_API_TT.TTFullVideoListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(NO_FILL, "no ad to fill"));
    }

    public void LoadTTFullVideo(Activity activity, String codeId,
                                FullVideo_API_TT.TTFullVideoListener listener) {
        LoadTTFullVideo(activity, codeId, 1, listener);
    }

    public void show(Activity activity) {
    }
}
