// Stand-in for the ad SDK's install hook (not in the first commit): the host runs its steps before
// an install and then lets it go on.
package com.ss.android.socialbase.appdownloader.depend;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

public interface InstallerHost {
    void beforeInstall(DownloadInfo info, InstallCallback callback);
}
