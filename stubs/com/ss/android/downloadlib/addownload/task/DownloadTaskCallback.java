// Stand-in for the ad SDK's preconnect-task callback (not in the first commit); the module passes
// it with no members.
package com.ss.android.downloadlib.addownload.task;

public interface DownloadTaskCallback {
}
