// Stand-in for the plug-in runtime's directory suffixes of the ad SDK (not served): a host may set
// them to keep two runtimes' directories apart; by default they add nothing.
package com.bytedance.pangle;

public final class PathSuffix {
    public static String root = "";
    public static String host = "";
    public static String download = "";
}
