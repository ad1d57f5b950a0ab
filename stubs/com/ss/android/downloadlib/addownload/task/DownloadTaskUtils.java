// Stand-in for the ad SDK's preconnect preparation steps (not in the first commit): the steps
// prepare the download engine's pools, which the stand-in engine does not have.
package com.ss.android.downloadlib.addownload.task;

import android.content.Context;

public class DownloadTaskUtils {
    public static void prepare() {
    }

    public static void prepare(Context context) {
    }

    public static void release() {
    }
}
