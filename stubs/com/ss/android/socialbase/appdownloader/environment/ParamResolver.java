// Stand-in for the ad SDK's settings-value resolver (not in the first commit): settings values
// reach this host as plain text, so a value resolves to itself.
package com.ss.android.socialbase.appdownloader.environment;

public class ParamResolver {
    public static String resolve(String value) {
        return value;
    }

    public static String resolve(String value, String key) {
        return value;
    }

    public static String decode(String value, String key) {
        return value;
    }
}
