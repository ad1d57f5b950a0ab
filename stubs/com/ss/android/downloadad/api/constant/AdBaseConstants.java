// Stand-in for the ad SDK's constants holder (not in the first commit).
package com.ss.android.downloadad.api.constant;

public class AdBaseConstants {
    /** Marks an int that holds an ad's funnel type. */
    public @interface FunnelType {
    }
}
