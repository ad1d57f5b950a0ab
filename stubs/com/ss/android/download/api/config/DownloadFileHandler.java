// Stand-in for the ad SDK host's hook on finished download files (not in the first commit).
package com.ss.android.download.api.config;

import java.io.File;

import org.json.JSONObject;

public interface DownloadFileHandler {
    void onFileCompleted(String packageName, String filePath, File backupFile, JSONObject logExtra);
}
