// Stand-in for the ad SDK's fallback request (not in the first commit).
package com.ss.android.downloadlib.request.post;

public class RequestInfo {
    public int type;
    public int flag;
    public String url;
}
