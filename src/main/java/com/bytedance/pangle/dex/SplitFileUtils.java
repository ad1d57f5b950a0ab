/*
 * Helpers for a plugin's split files. getSplitPaths reads a split count stored in the preferences
 * from getPrefs and builds one path per split under the plugin's data directory, joined by a
 * one-character separator. extractEntry copies a zip entry into a temporary file next to the
 * target, marks it read-only and renames it onto the target. clearDir deletes the direct children
 * of a directory and logs each attempt.
 */
package com.bytedance.pangle.dex;

import android.content.SharedPreferences;

import com.bytedance.pangle.Zeus;
import com.bytedance.pangle.log.ZeusLogger;
import com.bytedance.pangle.runtime.PathManager;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 分片文件工具类
 */
public final class SplitFileUtils {

    private static short[] encodedChars;
    
    /**
     * 获取分片路径，多个分片路径以分隔符连接
     */
    public static String getSplitPaths(String plugin, int version) {
        // The count defaults to 0 when no value is stored, and the loop then produces an empty
        // string.
        int splitCount = getSplitCount(plugin, version);
        String suffix = decodeString(23, 27, 7903);
        String prefix = decodeString(27, 34, 8996);
        
        StringBuilder paths = new StringBuilder();
        for (int index = 1; index <= splitCount; index++) {
            // The first split has no number; later ones carry their index. For a count of 3 the
            // names are prefix+suffix, prefix+"2"+suffix and prefix+"3"+suffix.
            String filename = (index == 1) ? prefix + suffix : prefix + index + suffix;
            String pluginDataPath = PathManager.getPluginDataPath(plugin, version);
            File dataFile = new File(pluginDataPath);
            // A separator follows every path, including the last one.
            paths.append(new CacheFile(dataFile, filename).getAbsolutePath()).append(decodeString(34, 35, 6538));
        }
        // Drops the trailing separator, so three paths give "a,b,c" rather than "a,b,c," for
        // whatever separator character is used.
        if (paths.length() != 0) {
            paths.delete(paths.length() - 1, paths.length());
        }
        return paths.toString();
    }
    
    /**
     * 获取分片文件数量
     */
    private static int getSplitCount(String plugin, int version) {
        // The preference key is the plugin name, a one-character separator, the version and a
        // fixed suffix, so each plugin version keeps its own count.
        String pluginKey = plugin + decodeString(277, 278, 5201) + version;
        String keySuffix = decodeString(278, 289, 3339);
        return getPrefInt(pluginKey + keySuffix);
    }
    
    /**
     * 从zip文件中提取条目到指定文件
     */
    public static void extractEntry(ZipFile zipFile, ZipEntry entry, CacheFile output, String name) throws IOException {
        // The caller owns zipFile; this method closes only the entry stream, in the finally block.
        InputStream in = zipFile.getInputStream(entry);
        File out = output;
        String prefixHead = decodeString(206, 210, 3803);
        String nameValue = String.valueOf(name);
        String tempPrefix = prefixHead.concat(nameValue);
        String tempSuffix = decodeString(210, 214, 3132);
        File parentDir = out.getParentFile();
        // The temp file is created in the target's own directory, so renameTo stays within one
        // directory.
        File tempFile = File.createTempFile(tempPrefix, tempSuffix, parentDir);
        try {
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(tempFile));
            try {
                // Copies in 1 MiB chunks until read returns -1.
                byte[] buffer = new byte[1048576];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    bufferedOutputStream.write(buffer, 0, length);
                }
            } finally {
                // Flushed and closed even when copying throws, so the file handle does not stay
                // open.
                bufferedOutputStream.flush();
                bufferedOutputStream.close();
            }
            // The file is made read-only before the rename, so the target never appears writable.
            // A failure throws with both the temp path and the target path.
            if (!tempFile.setReadOnly()) {
                throw new IOException(new StringBuilder(decodeString(239, 264, 7319))
                        .append(tempFile.getAbsolutePath())
                        .append(decodeString(264, 275, 7907))
                        .append(output.getAbsolutePath()).append(decodeString(275, 277, 7356))
                        .toString());
            }
            // renameTo reports failure through its return value rather than an exception, so the
            // result is checked and turned into an IOException.
            if (!tempFile.renameTo(output)) {
                throw new IOException(new StringBuilder(decodeString(214, 232, 4390))
                        .append(tempFile.getAbsolutePath()).append(decodeString(232, 238, 6639))
                        .append(output.getAbsolutePath()).append(decodeString(238, 239, 9979)).toString());
            }
        } finally {
            closeQuietly(in);
            // After a successful rename nothing is left at the temp path; after any failure this
            // removes the partial copy.
            tempFile.delete();
        }
    }
    
    /**
     * 安静地关闭Closeable对象
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            // An IOException on close is logged as a warning and swallowed, so cleanup never hides
            // the caller's own exception.
            closeable.close();
        } catch (IOException e) {
            ZeusLogger.w(decodeString(35, 54, 3244), decodeString(54, 94, 8199), e);
        }
    }

    /**
     * 删除目录下的所有文件
     */
    public static void clearDir(File file) {
        String message;
        if (!file.exists()) {
            return;
        }
        // listFiles returns null when the path is not a directory or cannot be listed, which is
        // treated like an empty directory.
        File[] fileArray = file.listFiles();
        if (fileArray == null) {
            return;
        }
        if (fileArray.length == 0) {
            return;
        }
        int length = fileArray.length;
        int i = 0;
        // Not recursive: only direct children are deleted, and a non-empty subdirectory fails to
        // delete and is only logged.
        while (i < length) {
            File f = fileArray[i];
            // Logs each file's path and size before deleting it.
            message = new StringBuilder(decodeString(94, 136, 1614)).append(f.getPath()).append(decodeString(136, 145, 7840)).append(f.length()).toString();
            String tag = decodeString(145, 164, 320);
            ZeusLogger.i(tag, message);
            boolean deleted = f.delete();
            if (!deleted) {
                // A failed delete is logged and the loop moves on to the next file.
                ZeusLogger.w(tag, new StringBuilder(decodeString(164, 206, 5712)).append(f.getPath()).toString());
            }
            ++i;
        }

    }
    
    /**
     * 获取SharedPreferences实例
     */
    public static SharedPreferences getPrefs() {
        // Mode 0 is Context.MODE_PRIVATE; this is the same store that getSplitCount reads the
        // split counts from.
        return Zeus.getAppApplication().getSharedPreferences(decodeString(0, 23, 696), 0);
    }
    
    /**
     * 获取首选项中的整型值
     */
    private static int getPrefInt(String key) {
        // Missing keys read as 0.
        return getPrefs().getInt(key, 0);
    }
    
    /**
     * 分片缓存文件
     */
    public static final class CacheFile extends File {
        /**
         * Adds nothing to File; it only marks a child path of file as a split cache file in method
         * signatures.
         */
        public CacheFile(File file, String s) {
            super(file, s);
        }
    }

    static {
        encodedChars = new short[]{712, 724, 717, 735, 721, 726, 661, 725, 717, 724, 716, 721, 732, 733, 704, 662, 718, 733, 714, 715, 721, 727, 726, 7921, 7867, 7866, 7847, 9031, 9032, 9029, 9047, 9047, 9025, 9047, 6576, 3318, 3273, 3289, 3295, 3203, 3269, 3266, 3295, 3288, 3277, 3264, 3264, 3315, 3292, 3277, 3266, 3275, 3264, 3273, 8279, 8299, 8306, 8288, 8302, 8297, 8234, 8266, 8306, 8299, 8307, 8302, 8259, 8290, 8319, 8231, 8257, 8294, 8302, 8299, 8290, 8291, 8231, 8307, 8296, 8231, 8292, 8299, 8296, 8308, 8290, 8231, 8309, 8290, 8308, 8296, 8306, 8309, 8292, 8290, 1566, 1570, 1595, 1577, 1575, 1568, 1635, 1539, 1595, 1570, 1594, 1575, 1546, 1579, 1590, 1646, 1562, 1596, 1591, 1575, 1568, 1577, 1646, 1594, 1569, 1646, 1578, 1579, 1570, 1579, 1594, 1579, 1646, 1569, 1570, 1578, 1646, 1576, 1575, 1570, 1579, 1646, 7808, 7887, 7878, 7808, 7891, 7881, 7898, 7877, 7808, 282, 293, 309, 307, 367, 297, 302, 307, 308, 289, 300, 300, 287, 304, 289, 302, 295, 300, 293, 5632, 5692, 5669, 5687, 5689, 5694, 5757, 5661, 5669, 5692, 5668, 5689, 5652, 5685, 5672, 5744, 5654, 5681, 5689, 5692, 5685, 5684, 5744, 5668, 5695, 5744, 5684, 5685, 5692, 5685, 5668, 5685, 5744, 5695, 5692, 5684, 5744, 5686, 5689, 5692, 5685, 5744, 3759, 3766, 3755, 3830, 3090, 3160, 3161, 3140, 4448, 4423, 4431, 4426, 4419, 4418, 4358, 4434, 4425, 4358, 4436, 4419, 4424, 4423, 4427, 4419, 4358, 4356, 6605, 6607, 6555, 6528, 6607, 6605, 9945, 7377, 7414, 7422, 7419, 7410, 7411, 7351, 7395, 7416, 7351, 7418, 7414, 7397, 7420, 7351, 7397, 7410, 7414, 7411, 7416, 7417, 7419, 7406, 7351, 7349, 7873, 7875, 7883, 7831, 7822, 7827, 7875, 7820, 7813, 7875, 7873, 7326, 7317, 5244, 3365, 3439, 3438, 3443, 3365, 3429, 3454, 3430, 3433, 3438, 3449};
    }

    /**
     * XORs each entry of this class's table in [start, end) with key and returns the chars as a
     * String.
     */
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; ++i) {
            chars[i] = (char)(encodedChars[start + i] ^ key);
        }
        return new String(chars);
    }
}
