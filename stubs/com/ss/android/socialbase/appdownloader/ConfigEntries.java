// Stand-in for the ad SDK's config entry holder (not in the first commit).
package com.ss.android.socialbase.appdownloader;

public class ConfigEntries {
    /** A two-part entry, written as first and second part. */
    public interface Entry {
        String getFirstPart();

        String getSecondPart();
    }
}
