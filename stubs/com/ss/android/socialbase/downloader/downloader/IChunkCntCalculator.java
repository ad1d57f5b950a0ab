// Stand-in for the ad SDK's download-engine hook IChunkCntCalculator (not in the first commit); the module only
// names the type.
package com.ss.android.socialbase.downloader.downloader;

public interface IChunkCntCalculator {
}
