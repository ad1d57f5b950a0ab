// Stand-in for the ad SDK's download-engine file-URI hook (not in the first commit).
package com.ss.android.socialbase.downloader.depend;

import android.net.Uri;

public interface IDownloadFileUriProvider {
    Uri getUriForFile(String authority, String path);
}
