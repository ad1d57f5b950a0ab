// Stand-in for the ad SDK's download-engine constants (not in the first commit): the vendor name
// the ROM checks compare against, as the constant names spell it.
package com.ss.android.socialbase.downloader.constants;

public class DownloadConstants {
    public static final String UPPER_OPPO = "OPPO";
    public static final String LOWER_OPPO = "oppo";
}
