// Stand-in for the ad SDK's download-engine hook IDownloadDepend (not in the first commit); the module only
// names the type.
package com.ss.android.socialbase.downloader.depend;

public interface IDownloadDepend {
}
