// Stand-in for the ad SDK's download-engine executor-group marker (not in the first commit).
package com.ss.android.socialbase.downloader.constants;

public @interface ExecutorGroup {
}
