/*
 * Declares what a cache key must do: write itself into a MessageDigest and compare by value, and
 * it builds one shared Charset for key encoding.
 */
package app.cache;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * 缓存KEY抽象
 */
public interface CacheKey {

    short[] encoded = {4878, 4879, 4893, 4982, 4963};

    Charset CHARSET = Charset.forName(decode(0, 5, 4955));

    /**
     * 将KEY写入摘要
     */
    void updateDigest(MessageDigest messageDigest);

    @Override
    boolean equals(Object o);

    @Override
    int hashCode();

    /**
     * XORs each short of encoded from startIndex up to, but not including, endIndex with key to
     * form one char of the result.
     */
    private static String decode(int startIndex, int endIndex, int key) {
        char[] chars = new char[endIndex - startIndex];
        for (int i = 0; i < endIndex - startIndex; i++) {
            chars[i] = (char)(encoded[startIndex + i] ^ key);
        }
        return new String(chars);
    }
}
