// Stand-in for the ad SDK's extra task config (not in the first commit); the module only names
// the type.
package com.ss.android.socialbase.appdownloader.config;

public class DownloadExtraConfig {
}
