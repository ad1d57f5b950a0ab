// Stand-in for the ad SDK's download-engine hook IChunkAdjustCalculator (not in the first commit); the module only
// names the type.
package com.ss.android.socialbase.downloader.downloader;

public interface IChunkAdjustCalculator {
}
