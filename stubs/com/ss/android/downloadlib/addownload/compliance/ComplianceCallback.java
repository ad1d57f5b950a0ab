// Stand-in for the ad SDK's compliance-request callback (not in the first commit).
package com.ss.android.downloadlib.addownload.compliance;

public interface ComplianceCallback {
    void onSuccess(String data);

    void onFail();
}
