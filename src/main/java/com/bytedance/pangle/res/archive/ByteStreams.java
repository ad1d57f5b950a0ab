/*
 * Reads exactly the requested number of bytes from a stream into part of an array, and fails if
 * the stream ends first. Its error messages are built at runtime by `decode` from ranges of a
 * shared number table.
 */
package com.bytedance.pangle.res.archive;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class ByteStreams {
    /**
     * Each message is one contiguous range of this table and has its own key, which is passed to
     * `decode` together with the range bounds.
     */
    private static short[] encoded = {7986, 7973, 7969, 7971, 7976, 7973, 7972, 8032, 7973, 7982, 7972, 8032, 7983, 7974,
            8032, 7987, 7988, 7986, 7973, 7969, 7981, 8032, 7969, 7974, 7988, 7973, 7986, 8032, 7986, 7973, 7969, 7972,
            7977, 7982, 7975, 8032, 6652, 6590, 6565, 6568, 6585, 6575, 6631, 6652, 2036, 1974, 1965, 1952, 1969, 1959,
            2036, 1969, 1964, 1956, 1969, 1975, 1952, 1969, 1968, 6269, 6260, 6271, 6193, 6201, 6196, 6242, 6200, 6193,
            6258, 6256, 6271, 6271, 6270, 6245, 6193, 6259, 6260, 6193, 6271, 6260, 6262, 6256, 6245, 6264, 6247, 6260};

    /**
     * Returns its argument so callers can check and use it in one step; a null argument throws a
     * `NullPointerException` with no message.
     */
    private static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static void readFully(InputStream in, byte[] b, int off, int len) throws IOException {
        checkNotNull(in);
        checkNotNull(b);
        if (len < 0) {
            throw new IndexOutOfBoundsException(String.format(decode(59, 86, 6161), len));
        }
        int end = off + len;
        int offset = off;
        // The `end < off` check catches int overflow: with off = 10 and len = Integer.MAX_VALUE,
        // the sum wraps to a negative end and is rejected here.
        if (off < 0 || end < off || end > b.length) {
            throw new IndexOutOfBoundsException(offset + "" + end + b.length);
        }
        int read = 0;
        // `InputStream.read` may return fewer bytes than asked for, so the loop keeps asking for
        // the rest until len bytes arrive or the stream returns -1.
        while (read < len) {
            int count = in.read(b, off + read, len - read);
            if (count == -1) {
                break;
            }
            read += count;
        }
        // With len = 0 the loop never runs and this check passes without reading anything.
        if (read != len) {
            throw new EOFException(decode(0, 36, 8000) + read + decode(36, 44, 6620) + len + decode(44, 59, 2004));
        }
    }

    /**
     * XORs each value in [start, end) with key and narrows it to a char, so the result is end -
     * start characters long.
     */
    private static String decode(int start, int end, int key) {
        char[] cs = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            cs[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(cs);
    }
}
