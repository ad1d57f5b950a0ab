// Stand-in for the ad SDK's jump result (not in the first commit): a result type, with a code or a
// message.
package com.ss.android.downloadlib.addownload.model;

public class DownloadInstallInfo {
    private final int type;
    private int code;
    private String message;

    public DownloadInstallInfo(int type) {
        this.type = type;
    }

    public DownloadInstallInfo(int type, int code) {
        this.type = type;
        this.code = code;
    }

    public DownloadInstallInfo(int type, String message) {
        this.type = type;
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public int getErrorCode() {
        return code;
    }

    public int getFailCode() {
        return code;
    }

    public int getStatusCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getLabel() {
        return message;
    }

    public String getTag() {
        return message;
    }
}
