// Stand-in for the ad SDK's download-engine request header (not in the first commit); the module
// only names the type.
package com.ss.android.socialbase.downloader.model;

public class HttpHeader {
}
