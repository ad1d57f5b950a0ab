/*
 * Builds file-system paths for plugin and host data under the application's files directory, and
 * creates the directories along the way. Most per-plugin getters pass their segments to joinPaths,
 * which roots them at a lazily created plugin root, drops null or empty segments and makes the
 * resulting directory. Getters whose last segment is a file name wrap the created directory in one
 * more File, which is not created. The root, host and download directories are cached in static
 * fields after first use, and every segment text comes from decode over one shared table.
 */
package com.bytedance.pangle.runtime;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.bytedance.pangle.GlobalParam;
import com.bytedance.pangle.PathSuffix;
import com.bytedance.pangle.Zeus;
import com.bytedance.pangle.env.EnvInfo;
import com.bytedance.pangle.util.SystemChecker;

import java.io.File;

public final class PathManager {
    /**
     * Set once by ensureRootDir; every joinPaths result lies beneath it.
     */
    private static File pluginRootDir;
    /**
     * Fixed on the first getDownloadDirPath call, so a download directory configured later is not
     * picked up.
     */
    private static File downloadDir;
    private static File hostDir;
    private static short[] encoded = {3786, 3732, 3717, 3722, 3715, 3720, 3713, 5524, 5511, 5520, 5521, 5515, 5517, 5516,
            5583, 3397, 3355, 3338, 3333, 3340, 3335, 3342, 9591, 9572, 9587, 9586, 9576, 9582, 9583, 9516, 9159, 9174,
            9165, 4785, 4786, 4768, 4790, 4862, 4834, 4861, 4786, 4771, 4792, 5173, 5175, 5165, 5174, 5164, 5181, 5180,
            7385, 7303, 7318, 7321, 7312, 7323, 7314, 8835, 8848, 8839, 8838, 8860, 8858, 8859, 8920, 1299, 1282, 1305,
            6833, 6847, 6826, 342, 339, 350, 324, 347, 345, 287, 337, 339, 337, 346, 343, 6400, 6419, 6404, 6405, 6431,
            6425, 6424, 6491, 3131, 3134, 3125, 5237, 5220, 5227, 5218, 5225, 5216, 1799, 1812, 1795, 1794, 1816, 1822,
            1823, 1884, 5989, 6004, 5999, 4954, 4939, 4931, 4958, 423, 420, 438, 416, 488, 500, 491, 420, 437, 430,
            9906, 9889, 9910, 9911, 9901, 9899, 9898, 9961, 4312, 4297, 4306, 8162, 8177, 8166, 8167, 8189, 8187, 8186,
            8121, 6055, 6070, 6061, 6188, 6205, 6197, 6184, 8843, 8856, 8847, 8846, 8852, 8850, 8851, 8912, 4383, 4366,
            4373, 6690, 6707, 6715, 6694, 3042, 3052, 3065, 7092, 7089, 7100, 7078, 7097, 7099, 7165, 7091, 7089, 7091,
            7096, 7093, 867, 880, 871, 870, 892, 890, 891, 824, 9321, 9343, 9337, 9333, 9332, 9342, 9339, 9320, 9315,
            9271, 9342, 9343, 9314, 9343, 9321};

    /**
     * A null or empty path is skipped by joinPaths, so this then returns the plugin root itself.
     */
    public static String joinPath(String path) {
        return joinPaths(path);
    }

    public static String getPluginDirPath(String packageName, int version) {
        // Directories up to the third segment are created, while the outer File adds a final name
        // that is not. For example, version 3 gives a second segment made of the decoded prefix
        // followed by "3".
        return new File(joinPaths(packageName, decode(22, 30, 9473) + version, decode(30, 33, 9126)),
                decode(33, 43, 4819)).getPath();
    }

    // 只拼接路径，不创建目录
    public static String getPluginVersionDirPath(String packageName, int version) {
        // Only the root is created here; the package and version segments are joined without
        // touching the disk.
        ensureRootDir();
        File versionDir = pluginRootDir;
        for (String item : new String[]{packageName, decode(7, 15, 5602) + version}) {
            if (!TextUtils.isEmpty(item)) {
                versionDir = new File(versionDir, item);
            }
        }
        return versionDir != null ? versionDir.getPath() : null;
    }

    public static String getHostDirPath() {
        Context context = Zeus.getAppApplication();
        if (hostDir == null) {
            // Built from the app files directory plus a decoded prefix and PathSuffix.host;
            // ensureDir still runs on every call.
            hostDir = new File(context.getFilesDir(), decode(15, 22, 3435) + PathSuffix.host);
        }
        return ensureDir(hostDir);
    }

    public static String getDownloadDirPath() {
        Context context = Zeus.getAppApplication();
        if (downloadDir == null) {
            File configDownloadDir = GlobalParam.getInstance().getDownloadDir();
            // A download directory from GlobalParam takes precedence; otherwise one under the app
            // files directory is used.
            downloadDir = configDownloadDir != null ? configDownloadDir : new File(context.getFilesDir(), decode(0, 7, 3812) + PathSuffix.download);
        }
        return ensureDir(downloadDir);
    }

    public static String getPluginOdexDirPath(String packageName, int version) {
        // When SystemChecker.needsEnvSubDir is true, the path gets two decoded segments plus
        // EnvInfo.getSubDirName() under the version directory; otherwise a single different
        // decoded segment is used.
        return SystemChecker.needsEnvSubDir() ? joinPaths(packageName, decode(57, 65, 8949) + version, decode(65, 68, 1394), decode(68, 71, 6878), EnvInfo.getSubDirName()) : joinPaths(packageName, decode(57, 65, 8949) + version, decode(71, 83, 306));
    }

    // 最后一级是文件名，不创建
    public static String getPluginCodeDirPath(String packageName, int version) {
        return new File(joinPaths(packageName, decode(100, 108, 1905) + version, decode(108, 111, 5892), decode(111, 115, 4910)),
                decode(115, 125, 453)).getPath();
    }

    public static String getExternalDirPath() {
        Context context = Zeus.getAppApplication();
        try {
            // The external files directory is requested only when the storage state equals the
            // decoded value; getExternalFilesDir can return null, which falls through to the null
            // result.
            if (decode(43, 50, 5208).equals(Environment.getExternalStorageState())) {
                File file = context.getExternalFilesDir(decode(50, 57, 7415) + PathSuffix.download);
                if (file != null) {
                    return ensureDir(file);
                }
            }

        } catch (Exception e) {
            // Exceptions are printed and null is returned, so callers must handle a missing
            // external path.
            e.printStackTrace();
        }
        return null;
    }

    public static String getPluginDataPath(String packageName, int version) {
        return joinPaths(packageName, decode(83, 91, 6518) + version, decode(91, 94, 3159));
    }

    public static String getPluginNativeDirPath(String packageName, int version) {
        return joinPaths(packageName, decode(136, 144, 8084) + version, decode(144, 147, 6086), decode(147, 151, 6232));
    }

    public static String getPluginOptDexPath(String packageName, int version) {
        return joinPaths(packageName, decode(125, 133, 9924) + version, decode(133, 136, 4281));
    }

    public static String getPluginVersionSubDirPath(String packageName, int version) {
        return joinPaths(packageName, decode(181, 189, 789) + version, decode(189, 204, 9242));
    }

    public static String getPluginSoPath(String packageName, int version) {
        if (SystemChecker.needsEnvSubDir()) {
            // Same branch rule as getPluginOdexDirPath: add an extra sub-directory named by
            // EnvInfo when needed, otherwise use one fixed segment.
            return joinPaths(packageName, decode(151, 159, 8957) + version, decode(159, 162, 4478), decode(162, 166, 6742), decode(166, 169, 2957), EnvInfo.getSubDirName());
        } else {
            return joinPaths(packageName, decode(151, 159, 8957) + version, decode(169, 181, 7120));
        }
    }


    private static void ensureRootDir() {
        if (pluginRootDir == null) {
            // The root is created immediately, so later joins only create their own sub-levels.
            pluginRootDir = new File(Zeus.getAppApplication().getFilesDir(), decode(94, 100, 5125) + PathSuffix.root);
            ensureDir(pluginRootDir);
        }
    }

    private static String joinPaths(String... paths) {
        ensureRootDir();
        File theDir = pluginRootDir;
        // With no segments the loop is skipped and the root path is returned.
        if (paths.length > 0) {
            for (String item : paths) {
                if (!TextUtils.isEmpty(item)) {
                    theDir = new File(theDir, item);
                }
            }
        }
        return ensureDir(theDir);
    }

    private static String ensureDir(File dir) {
        if (dir != null) {
            if (!dir.exists()) {
                // mkdirs also creates any missing parent directories, and the path is returned
                // whatever it reports.
                dir.mkdirs();
            }

            return dir.getPath();
        } else {
            // A null directory yields a null path without touching the disk.
            return null;
        }
    }

    // 解码混淆字符串
    private static String decode(int start, int end, int key) {
        // Same scheme as the other decoders: one char per entry, each entry in [start, end) XOR-ed
        // with the key.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(chars);
    }
}
