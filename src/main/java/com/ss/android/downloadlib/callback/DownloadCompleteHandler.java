/*
 * Renames a finished APK download and then records a media-store content URI for the renamed file
 * in the download's JSON data. needHandle decides whether handle runs for a download, and handle
 * goes on to saveMediaUri only when renameApkFile returns true. saveMediaUri first looks for an
 * existing media-store row whose path matches the file. If there is none, it asks the media
 * scanner to scan the file, and the scan callback stores the URI and also writes the info back to
 * the download cache. Every string constant is read from a short array through the local decode
 * helpers.
 */
package com.ss.android.downloadlib.callback;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ss.android.downloadlib.addownload.AdDownloadHost;
import com.ss.android.downloadlib.jump.DownloadSettingHelper;
import com.ss.android.socialbase.appdownloader.AppInstallHelper;
import com.ss.android.socialbase.appdownloader.util.apk.ApkNameResolver;
import com.ss.android.socialbase.downloader.depend.IDownloadCompleteHandler;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.setting.DownloadSetting;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

import java.io.File;

public class DownloadCompleteHandler implements IDownloadCompleteHandler {
  /**
   * Holds this class's string constants as XOR-encoded chars, so each decode call's start, end and
   * key must stay matched to the data; for example, decode(0, 8, 7071) yields eight chars built
   * from ALL[0] to ALL[7].
   */
  private static short[] ALL = {7162, 7143, 7147, 7162, 7149, 7153, 7166, 7155, 5919, 5929, 5924, 197, 254, 251, 238, 251, 167, 165, 186, 3943, 3944, 3949, 3940, 3934, 3938, 3950, 3951, 3957, 3940, 3951, 3957, 3934, 3956, 3955, 3944, 5287, 5302, 5302, 5290, 5295, 5285, 5287, 5298, 5295, 5289, 5288, 5353, 5296, 5288, 5282, 5352, 5287, 5288, 5282, 5300, 5289, 5295, 5282, 5352, 5302, 5287, 5285, 5293, 5287, 5281, 5283, 5355, 5287, 5300, 5285, 5294, 5295, 5296, 5283, 6250, 6181, 6196, 6191};

  /**
   * Returns true when the file already carries the resolved name or the rename succeeds. It
   * returns false when no name resolves, when renameTo fails or when it throws. The name is set on
   * info only after a successful rename, so later paths built from getName point at the file on
   * disk.
   */
  private boolean renameApkFile(DownloadInfo info) {
    String savePath = info.getSavePath();
    String separator = File.separator;
    // Built the same way as in saveMediaUri, so both methods address the same file.
    String path = savePath + separator + info.getName();
    File file = new File(path);
    PackageInfo packageInfo = AppInstallHelper.getPackageInfo(info, file);
    String apkName = ApkNameResolver.resolveName(AdDownloadHost.getContext(), packageInfo, path);
    boolean empty = TextUtils.isEmpty(apkName);
    boolean renamed = false;
    if (!empty) {
      // If the resolved name plus suffix already equals the current name, nothing is renamed and
      // true is returned, so handle still records the media URI.
      String newName = apkName + decode(74, 78, 6212);
      if (newName.equals(info.getName()))
        return true;
      try {
        renamed = file.renameTo(new File(info.getSavePath() + separator + newName));
        if (renamed)
          info.setName(newName);
      } catch (Exception exception) {
        // The exception is swallowed and renamed stays false, so handle skips the media step.
        exception.printStackTrace();
      }
    }
    return renamed;
  }

  @Override
  public void handle(DownloadInfo info) {
    // A null info is ignored, and the media URI is saved only after renameApkFile returns true.
    if (info != null && renameApkFile(info))
      saveMediaUri(AdDownloadHost.getContext(), info);
  }

  @Override
  public boolean needHandle(DownloadInfo info) {
    // Null info is never handled; otherwise the per-download setting for this id decides.
    if (info != null)
      return DownloadSettingHelper.isSettingOn(DownloadSetting.obtain(info.getId()));
    return false;
  }

  private void saveMediaUri(final Context context, final DownloadInfo info) {
    final String path = info.getSavePath() + File.separator + info.getName();
    ContentResolver contentResolver = context.getContentResolver();
    String volumeName = decode(0, 8, 7071);
    Uri uri = MediaStore.Files.getContentUri(volumeName);
    String[] projection = new String[1];
    projection[0] = decode(8, 11, 5952);
    // The full file path is passed as the only selection argument, with a one-column projection.
    Cursor cursor = contentResolver.query(uri, projection, decode(11, 19, 154), new String[] { path }, null);
    if (cursor != null && cursor.moveToFirst()) {
      // Only the first row is used: its id, read as an int from the projected column, is appended
      // to the files URI of the same volume.
      String mediaUri = ContentUris.withAppendedId(MediaStore.Files.getContentUri(volumeName), cursor.getInt(cursor.getColumnIndex(projection[0]))).toString();
      // In this branch the value goes only into the JSON data; the download cache is not updated
      // here, unlike in the scan callback.
      info.safePutToDBJsonData(decode(19, 35, 3841), mediaUri);
    } else {
      // No row was found (or the cursor is null), so the file is scanned with one decoded MIME
      // type, and the result arrives later through the listener.
      MediaScannerConnection.scanFile(context, new String[] { path }, new String[] { decode(35, 74, 5318) }, new MediaScannerConnection.OnScanCompletedListener() {
            private static short[] ENCODED = {9697, 9710, 9707, 9698, 9688, 9700, 9704, 9705, 9715, 9698, 9705, 9715, 9688, 9714, 9717, 9710};

            @Override
            public void onScanCompleted(String scannedPath, Uri scannedUri) {
              // A null URI means the scan gave nothing to store, so the info is left unchanged.
              if (scannedUri != null) {
                info.safePutToDBJsonData(decode(0, 16, 9607), scannedUri.toString());
                DownloadComponentManager.getDownloadCache().updateDownloadInfo(info);
              }
            }

            // XOR-decodes ENCODED[start, end) with the given key
            private static String decode(int start, int end, int key) {
              char[] chars = new char[end - start];
              for (int i = 0; i < end - start; i++)
                chars[i] = (char)(ENCODED[start + i] ^ key);
              return new String(chars);
            }
          });
    }
    // Closes the cursor after either branch; the scan branch never reads it.
    DownloadUtils.safeClose(new Cursor[] { cursor });
  }

  // XOR-decodes ALL[start, end) with the given key
  private static String decode(int start, int end, int key) {
    // The output length is end minus start, and each short is XORed with key and then narrowed to
    // a char.
    char[] chars = new char[end - start];
    for (int i = 0; i < end - start; i++)
      chars[i] = (char)(ALL[start + i] ^ key);
    return new String(chars);
  }
}
