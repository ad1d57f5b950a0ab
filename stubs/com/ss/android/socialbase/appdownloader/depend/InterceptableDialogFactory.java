// Stand-in for the ad SDK's dialog factory that may take over a package-mismatch notice (not in
// the first commit).
package com.ss.android.socialbase.appdownloader.depend;

public interface InterceptableDialogFactory {
    boolean shouldIntercept();
}
