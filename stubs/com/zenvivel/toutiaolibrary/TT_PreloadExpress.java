package com.zenvivel.toutiaolibrary;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import api.express.PreloadExpress_API_TT;

/**
 * Stand-in for the maker's preloaded express (feed) ad (TT_PreloadExpress). There is no ad network
 * behind it: a load answers, on the main thread, as a network with no ad to fill would, so no ad
 * is ever held; showing then reports through the given listener that there is nothing to show.
 */
public class TT_PreloadExpress {

    public static final int NO_FILL = -1;

    public void LoadTTExpress(Context context, String codeId, int widthDp, int heightDp, int count,
                              boolean preload, PreloadExpress_API_TT.TTExpressLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(NO_FILL, "no ad to fill"));
    }

    public void showExpress(ViewGroup group, PreloadExpress_API_TT.TTExpressInteractionListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(NO_FILL, "no ad loaded"));
    }

    /** Nothing is shown, so there is no ad to bind a dislike choice to. */
    public void bindDislike(FragmentActivity activity, ViewGroup group) {
    }

    /** Nothing is loaded, so there is nothing to release. */
    public void expressDestroy() {
    }
}
