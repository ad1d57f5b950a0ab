/*
 * Represents a named option with a default value and an Updater that writes the option into a
 * digest. Identity is the key string alone, because equals and hashCode ignore value and updater.
 * The key's bytes are computed lazily with CacheKey.CHARSET and handed to the Updater on each
 * update call. keyOnly and withValue use a shared no-op Updater, so such options add nothing to a
 * digest.
 */
package app.cache;

import java.security.MessageDigest;

import com.bumptech.glide.util.Preconditions;

/**
 * 属性类
 */
public final class Option<T> {
    private static short[] encoded = {28991, 28928, 28932, 28953, 28959, 28958, 28939, 28955, 28949, 28937, 29005, 29015};
    /**
     * Does nothing, so options created without an updater leave the digest unchanged. One instance
     * is shared across all type parameters.
     */
    private static final Updater<Object> emptyUpdater = new Updater<Object>() {
        @Override
        public void update(byte[] keyBytes, Object value, MessageDigest messageDigest) {

        }
    };

    /**
     * volatile so that an array computed by one thread is seen by others. If two threads race,
     * each computes an equal array from the same key.
     */
    private volatile byte[] keyBytes;
    private final String key;
    private final T value;
    private final Updater<T> updater;

    private Option(String key, T value, Updater<T> updater) {
        // Rejects a null or empty key and a null updater up front, so equals, hashCode and update
        // need no checks later.
        this.key = Preconditions.checkNotEmpty(key);
        this.value = value;
        this.updater = Preconditions.checkNotNull(updater);
    }

    public static <T> Option<T> create(String key, T value, Updater<T> updater) {
        return new Option<>(key, value, updater);
    }

    @SuppressWarnings("unchecked")
    private static <T> Updater<T> emptyUpdater() {
        return (Updater<T>) emptyUpdater;
    }

    private byte[] keyBytes() {
        if (keyBytes == null) {
            keyBytes = key.getBytes(CacheKey.CHARSET);
        }
        return keyBytes;
    }

    public static <T> Option<T> keyOnly(String key) {
        return new Option<>(key, null, Option.<T>emptyUpdater());
    }

    public static <T> Option<T> withValue(String key, T value) {
        return new Option<>(key, value, Option.<T>emptyUpdater());
    }

    public T getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Option) {
            Option<?> other = (Option<?>) o;
            // Two options with the same key are equal even if their default values or updaters
            // differ.
            return key.equals(other.key);
        }
        return false;
    }

    public void update(T value, MessageDigest messageDigest) {
        updater.update(keyBytes(), value, messageDigest);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return decode(0, 12, 29040) + key + "'}";
    }

    /**
     * 更新器，用于将属性写入摘要
     */
    public interface Updater<T> {
        /**
         * 将属性写入摘要
         * @param keyBytes      KEY对应的字节
         * @param value         值
         * @param messageDigest 要更新的摘要
         */
        void update(byte[] keyBytes, T value, MessageDigest messageDigest);
    }

    private static String decode(int startIndex, int endIndex, int key) {
        char[] chars = new char[endIndex - startIndex];
        for (int i = 0; i < endIndex - startIndex; i++) {
            chars[i] = (char)(encoded[startIndex + i] ^ key);
        }
        return new String(chars);
    }
}
