/*
 * Keeps a running total of the bytes that pass through the wrapped stream. Reads are counted
 * through the `onBytesRead` callback of `FilterDataStream`, and skips through the `skip` override.
 * Both update the total under the instance lock, so `getCount` sees a consistent value.
 */
package com.bytedance.pangle.res.archive;

import java.io.InputStream;

public final class CountingInputStream extends FilterDataStream {
    /**
     * Creates a new instance which wraps the specified {@code in}put stream.
     */
    public CountingInputStream(InputStream in) {
        super(in);
    }

    /**
     * Holds the bytes read plus the bytes skipped, and is only changed while holding `this`.
     */
    private long count;

    @Override
    protected void onBytesRead(int bytes) {
        synchronized (this) {
            // -1 signals end of stream and is not a byte count, so it must not reduce the total.
            if (bytes != -1) {
                count += bytes;
            }
        }
    }

    /**
     * Returns the number of bytes read.
     */
    public long getCount() {
        synchronized (this) {
            return count;
        }
    }

    @Override
    public long skip(long n) {
        synchronized (this) {
            // Only what `super.skip` reports is added, and that can be less than n near the end of
            // the stream.
            long bytes = super.skip(n);
            count += bytes;
            return bytes;
        }
    }
    /**
     * Narrows the count to an int and throws `ArithmeticException` above 2147483647 instead of
     * letting the cast wrap to a negative value.
     */
    public int getCountInt() {
        long count = getCount();
        if (count > Integer.MAX_VALUE)
            throw new ArithmeticException(decode(0, 15, 6693) + count + decode(15, 54, 7982));
        return (int) count;
    }

    /**
     * Builds a message by XORing the values in [start, end) of `encoded` with key.
     */
    private static String decode(int start, int end, int key) {
        char[] cs = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            cs[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(cs);
    }

    private static short[] encoded = {6769, 6733, 6720, 6661, 6727, 6748, 6737, 6720, 6661, 6726, 6730, 6736, 6731, 6737,
            6661, 7950, 8007, 8029, 7950, 8026, 8001, 8001, 7950, 8002, 8015, 8028, 8009, 8011, 7950, 8026, 8001, 7950,
            8012, 8011, 7950, 8013, 8001, 8000, 8024, 8011, 8028, 8026, 8011, 8010, 7950, 8026, 8001, 7950, 8015, 8000,
            7950, 8007, 8000, 8026};
}
