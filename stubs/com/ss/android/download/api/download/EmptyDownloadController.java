// Stand-in for the ad SDK's placeholder controller (not in the first commit): a controller with
// every option at its default, which callers replace by a real one.
package com.ss.android.download.api.download;

import com.ss.android.downloadad.api.download.AdDownloadController;

public class EmptyDownloadController extends AdDownloadController {
}
