// Stand-in for the ad SDK's compliance-dialog data (not in the first commit): the app facts the
// compliance check returns for an ad, shown by the compliance dialog and its two pages.
package com.ss.android.downloadlib.addownload.model;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class ComplianceAppInfo {
    public long adId;
    public long extraId;
    public String iconUrl;
    public String appName;
    public String versionName;
    public String developerName;
    public String privacyUrl;
    public String noteText;
    public List<Pair<String, String>> permissions = new ArrayList<>();

    public static long buildDialogId(long extraId, long adId) {
        return 31 * extraId + adId;
    }

    public long getDialogId() {
        return buildDialogId(extraId, adId);
    }
}
