// Stand-in for the ad SDK's app-downloader dialog builder (not in the first commit).
package com.ss.android.socialbase.appdownloader.depend;

import android.content.DialogInterface;

public interface DialogBuilder {
    DialogBuilder setTitle(int titleId);

    DialogBuilder setMessage(String message);

    DialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener);

    DialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener);

    DialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener);

    DialogBuilder setCancelable(boolean cancelable);

    AlertHandle show();

    /** Builds the dialog and shows it. */
    default AlertHandle create() {
        return show();
    }
}
