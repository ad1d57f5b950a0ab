// Stand-in for the ad SDK's content-URI hook for downloaded files (not in the first commit).
package com.ss.android.socialbase.appdownloader.depend;

import android.net.Uri;

public interface UriProvider {
    Uri getUriForFile(int downloadId, String authority, String path);
}
