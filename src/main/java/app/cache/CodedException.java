/*
 * Carries an integer code alongside an IOException message. Every constructor funnels into the
 * three-argument one, which appends a decoded separator and the code to the message.
 */
package app.cache;

import java.io.IOException;

/**
 * 异常类，用于传递异常信息
 */
public final class CodedException extends IOException {

    /**
     * 异常代码
     */
    private final int code;

    /**
     * 构造函数，传递异常代码
     *
     * @param code 异常代码
     */
    public CodedException(final int code) {
        // With no message given, a decoded default message built from the first 19 shorts is used.
        this(decode(0, 19, 2182), code);
    }

    public CodedException(final String message, final int code) {
        this(message, code, null);
    }

    public CodedException(final String message, final int code, final Throwable cause) {
        // The code is appended to the message text, so getMessage shows it as well as getting it
        // from the field. Shorts 19 to 33 supply the joining text.
        super(message + decode(19, 34, 1248) + code, cause);
        this.code = code;
    }

    private static short[] encoded = {2254, 2290, 2290, 2294, 2214, 2292, 2275, 2295, 2291, 2275, 2293, 2290, 2214,
            2272, 2279, 2287, 2282, 2275, 2274, 1228, 1216, 1171, 1172, 1153, 1172, 1173, 1171, 1216, 1155,
            1167, 1156, 1157, 1242, 1216};

    private static String decode(int startIndex, int endIndex, int key) {
        char[] chars = new char[endIndex - startIndex];
        for (int i = 0; i < endIndex - startIndex; i++) {
            chars[i] = (char)(encoded[startIndex + i] ^ key);
        }
        return new String(chars);
    }
}
