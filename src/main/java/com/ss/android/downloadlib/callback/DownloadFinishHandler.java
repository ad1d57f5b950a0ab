/*
 * Handles completed downloads whose MIME type the per-download settings select. The host's
 * DownloadFileHandler receives the package name, the finished file's path, a backup File beside it
 * and the ad's log extra as JSON. After that callback returns, the DownloadInfo is rewritten with
 * a fixed MIME type, the backup file's name and a null MD5. handle does not re-check needHandle.
 */
package com.ss.android.downloadlib.callback;

import com.ss.android.download.api.config.DownloadFileHandler;
import com.ss.android.download.api.util.MimeTypeHelper;
import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.addownload.AdDownloadHost;
import com.ss.android.downloadlib.addownload.model.AdDownloadRegistry;
import com.ss.android.downloadlib.jump.JsonUtils;
import com.ss.android.socialbase.downloader.depend.IDownloadCompleteHandler;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.setting.DownloadSetting;

import java.io.File;

public class DownloadFinishHandler implements IDownloadCompleteHandler {
    // XOR-encoded string constants, decoded by decodeString
    private static short[] ENCODED_STRINGS = {9044, 8987, 8970, 8977, 28717, 28732, 28732, 28704, 28709, 28719, 28717,
            28728, 28709, 28707, 28706, 28771, 28730, 28706, 28712, 28770, 28717, 28706, 28712, 28734, 28707, 28709,
            28712, 28770, 28732, 28717, 28719, 28711, 28717, 28715, 28713, 28769, 28717, 28734, 28719, 28708, 28709,
            28730, 28713};

    @Override // com.ss.android.socialbase.downloader.depend.IDownloadCompleteHandler
    public boolean needHandle(DownloadInfo downloadInfo) {
        if (downloadInfo != null) {
            // A null info is never handled. Otherwise MimeTypeHelper decides, using this
            // download's settings.
            return MimeTypeHelper.shouldHandle(DownloadSetting.obtain(downloadInfo.getId()), downloadInfo.getMimeType());
        }
        return false;
    }

    @Override // com.ss.android.socialbase.downloader.depend.IDownloadCompleteHandler
    public void handle(DownloadInfo downloadInfo) {
        DownloadFileHandler fileHandler = AdDownloadHost.getDownloadFileHandler();
        // Without an info or a registered file handler, nothing runs and the record keeps its
        // original values.
        if (downloadInfo != null && fileHandler != null) {
            String packageName = downloadInfo.getPackageName();
            String targetFilePath = downloadInfo.getTargetFilePath();
            File buildBackupFile = buildBackupFile(packageName, targetFilePath);
            DownloadAdInfo adInfo = AdDownloadRegistry.getInstance().getAdInfo(downloadInfo);
            // The log extra is converted only when an ad record exists; otherwise the handler
            // receives null.
            fileHandler.onFileCompleted(packageName, targetFilePath, buildBackupFile, adInfo != null ? JsonUtils.toJsonObject(adInfo.getLogExtra()) : null);
            // These updates run only after onFileCompleted returns, so an exception from the
            // handler leaves the record unchanged.
            downloadInfo.setMimeType(decodeString(4, 43, 28748));
            downloadInfo.setName(buildBackupFile.getName());
            downloadInfo.setMd5(null);
        }
    }

    /**
     * Names the backup after the target file without its extension, in the same directory, plus a
     * fixed suffix. 46 is '.'. For /a/b/game.apk the base is "game". When the name has no dot or
     * starts with one (lastIndexOf returns -1 or 0), the package name is used instead, and
     * StringBuilder writes it as "null" if it is null.
     */
    private File buildBackupFile(String baseName, String filePath) {
        // A null target path makes the File constructor throw NullPointerException.
        File file = new File(filePath);
        String name = file.getName();
        int lastIndexOf = name.lastIndexOf(46);
        if (lastIndexOf > 0) {
            baseName = name.substring(0, lastIndexOf);
        }
        StringBuilder sb = new StringBuilder();
        sb.append(baseName);
        sb.append(decodeString(0, 4, 9082));
        // If the path has no parent, getParent() is null and the File is created relative to the
        // working directory.
        return new File(file.getParent(), sb.toString());
    }

    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED_STRINGS[start + index] ^ key);
        }
        return new String(chars);
    }
}
