// Stand-in for the ad SDK host's dialog factory (not in the first commit): shows the dialog an
// alert info describes and returns it.
package com.ss.android.download.api.config;

import android.app.Dialog;

import com.ss.android.download.api.model.DownloadAlertDialogInfo;

public interface DialogFactory {
    Dialog showDialog(DownloadAlertDialogInfo info);
}
