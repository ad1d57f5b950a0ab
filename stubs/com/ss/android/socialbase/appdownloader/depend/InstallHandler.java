// Stand-in for the ad SDK's app-downloader dialog factory (not in the first commit): the SDK's
// factory builds the dialogs the app downloader asks for while it is enabled.
package com.ss.android.socialbase.appdownloader.depend;

import android.content.Context;

public abstract class InstallHandler {
    public abstract boolean isEnabled();

    public abstract DialogBuilder createDialogBuilder(Context context);
}
