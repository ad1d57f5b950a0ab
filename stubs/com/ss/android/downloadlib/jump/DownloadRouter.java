// Stand-in for the ad SDK's link router (not in the first commit); the module's AppJumpHelper does
// the routing, and only this check is called on the router itself: whether an installed app opens
// the link.
package com.ss.android.downloadlib.jump;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class DownloadRouter {
    public static boolean canHandleUrl(Context context, String url) {
        return !TextUtils.isEmpty(url) && JsonUtils.canHandle(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
