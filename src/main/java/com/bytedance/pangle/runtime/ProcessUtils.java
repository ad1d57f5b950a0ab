/*
 * Finds the current process name, caches the first non-empty answer, and offers two checks built
 * on it. getProcessName uses Application.getProcessName on API 28 and later, otherwise a
 * reflective static call on a decoded class. Only if that call throws does it read a per-process
 * file. isMainProcess and getProcessSuffix compare or split the name using decoded one-character
 * strings.
 */
package com.bytedance.pangle.runtime;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bytedance.pangle.log.ZeusLogger;
import com.bytedance.pangle.util.MethodUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ProcessUtils {
    /**
     * Once non-empty, this short-circuits every later getProcessName call.
     */
    private static String processNameCache = null;
    private static short[] encoded = {8402, 8413, 8407, 8385, 8412, 8410, 8407, 8349, 8402, 8387, 8387, 8349, 8434, 8400,
            8391, 8410, 8389, 8410, 8391, 8394, 8423, 8411, 8385, 8406, 8402, 8407, 9771, 9789, 9786, 9786, 9773, 9766,
            9788, 9752, 9786, 9767, 9771, 9773, 9787, 9787, 9734, 9769, 9765, 9773, 1395, 9866, 9862, 9870, 9865, 8977,
            4446, 4353, 4355, 4382, 4370, 4446, 7735, 7803, 7797, 7804, 7796, 7793, 7798, 7805, 2159, 2165, 2153, 2091,
            2110, 2110, 2099, 2111, 2091, 2103, 7638, 7668, 7657, 7653, 7651, 7669, 7669, 8491, 8489, 8504, 8556, 8508,
            8510, 8483, 8495, 8489, 8511, 8511, 8450, 8493, 8481, 8489, 8556, 8561, 8556};
    private static List<String> cachedNames = new CopyOnWriteArrayList<>();

    public static String getProcessName() {
        if (!TextUtils.isEmpty(processNameCache)) {
            return processNameCache;
        }

        // Android P 及以上直接获取进程名
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                String name = Application.getProcessName();
                if (!TextUtils.isEmpty(name)) {
                    processNameCache = name;
                }
                // On P and later this returns even when the name is empty, leaving null, so the
                // other ways run only on older releases or if this call throws.
                return processNameCache;
            }
        } catch (Throwable e) {
        }

        try {
            Class<?> cls = Class.forName(decode(0, 26, 8371));
            Object object = MethodUtils.invokeStaticMethod(cls, decode(26, 44, 9800));
            // A non-String result throws ClassCastException, which is caught below and sends
            // control to the file fallback; an empty string instead returns the uncached value.
            if (!TextUtils.isEmpty((String) object)) {
                processNameCache = (String) object;
            }
            return processNameCache;
        } catch (Exception e) {
            // After printing, control falls to the file fallback, whose result is cached even when
            // null, so a later call tries every step again.
            e.printStackTrace();
        }

        // fallback
        return processNameCache = readProcessNameFromProc();
    }

    /**
     * fallback：反射失败，只能原始的方案
     */
    private static String readProcessNameFromProc() {
        int c;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(decode(50, 56, 4465) + android.os.Process.myPid() + decode(56, 64, 7704)), decode(64, 74, 2054)));
            StringBuilder processName = new StringBuilder();
            // Stops at end of stream (-1) or at the first NUL character (0), so only the text
            // before the first NUL is kept.
            while ((c = reader.read()) > 0) {
                processName.append((char) c);
            }
            if (ZeusLogger.isDebug())
                ZeusLogger.d(decode(74, 81, 7558), decode(81, 99, 8524) + processName.toString());
            return processName.toString();
        } catch (Throwable throwable) {
        } finally {
            // The reader is closed whether reading succeeded or not; any earlier error leads to
            // the null return below.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception exception) {
                }
            }
        }
        return null;
    }

    public static boolean isMainProcess(Context context) {
        String currentProcessName = getProcessName();
        // A name containing the decoded marker character is never treated as the main process, and
        // a null name also gives false.
        if (currentProcessName != null
            && currentProcessName.contains(decode(49, 50, 9003))) {
            return false;
        }
        return currentProcessName != null
               && currentProcessName.equals(context.getPackageName());
    }

    public static String getProcessSuffix(String processName) {
        if (!TextUtils.isEmpty(processName)) {
            String SPLITER = decode(44, 45, 1353);
            if (processName.contains(SPLITER)) {
                // split treats its argument as a regular expression, and index 1 is the text
                // between the first and second separator: a name of the form A, separator, B,
                // separator, C yields B.
                String[] split = processName.split(SPLITER);
                return split[1];
            }
        }
        // Empty names and names without the separator both get the same decoded default.
        return decode(45, 49, 9959);
    }

    // 解码混淆字符串
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(chars);
    }
}
