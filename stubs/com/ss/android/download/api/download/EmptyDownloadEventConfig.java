// Stand-in for the ad SDK's placeholder event config (not in the first commit): a config with no
// tags or labels, which callers replace by a real one.
package com.ss.android.download.api.download;

import com.ss.android.downloadad.api.download.AdDownloadEventConfig;

public class EmptyDownloadEventConfig extends AdDownloadEventConfig {
}
