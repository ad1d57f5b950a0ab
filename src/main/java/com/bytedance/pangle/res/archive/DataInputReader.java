/*
 * Adds checked reads on top of `ArchiveReader`. It can read an array of ints, confirm that the
 * next byte is zero or that the next short is 8, skip an exact count by retrying, and scan ints
 * until a marker value. Each failed check throws an `IOException` whose message has the expected
 * and actual values formatted in.
 */
package com.bytedance.pangle.res.archive;

import java.io.IOException;

public final class DataInputReader extends ArchiveReader {
    public DataInputReader(ArchiveInput archive) {
        super(archive);
    }

    /**
     * Reads {@code length} ints from {@code in}.
     */
    public int[] readInts(int length) throws IOException {
        // A negative length throws `NegativeArraySizeException` before anything is read, and zero
        // returns an empty array; otherwise the ints are read in stream order.
        int[] ints = new int[length];
        for (int i = 0; i < length; ++i) {
            ints[i] = readInt();
        }
        return ints;
    }

    /**
     * Reads a single zero byte from {@code in}.
     */
    public void readZeroByte() throws IOException {
        final byte expected = (byte) 0;
        final byte actual = readByte();
        if (expected != actual) {
            // The message format comes from range 29–58 of the table and receives both bytes.
            throw new IOException(String.format(decode(29, 58, 8960), expected, actual));
        }
    }

    @Override
    public int skipBytes(int count) throws IOException {
        int totalSkipped = 0;
        while (totalSkipped < count) {
            int skipped = super.skipBytes(count - totalSkipped);
            if (skipped <= 0) {
                break;
            }
            totalSkipped += skipped;
        }
        return totalSkipped;
    }

    /**
     * Reads a single short from {@code in} and checks that it is 8.
     */
    public void readExpectedShort() throws IOException {
        final short expected = 8;
        final short actual = readShort();
        if (expected != actual)
            throw new IOException(String.format(decode(0, 29, 6899), expected, actual));
    }

    /**
     * Reads ints one at a time. Any value below 0x001c0001, including negatives, is passed over,
     * and so is a first value equal to tag. It returns after consuming exactly 0x001c0001 and
     * throws on any other value at or above it. For example, with tag = 0x001c0002 the input
     * 0x001c0002, 3, 0x001c0001 returns after the third int.
     */
    public void readUntilTag(int tag) throws IOException {
        while (true) {
            int actual = readInt();
            // A tag below 0x001c0001 has no effect, because such values are passed over anyway.
            if (actual != tag && actual >= 0x001c0001) {
                if (actual != 0x001c0001) {
                    throw new IOException(String.format(decode(58, 87, 984), 0x001c0001, actual));
                }
                return;
            }
            // only the first value read may match the tag
            tag = -1;
        }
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

    /**
     * Holds three message ranges, 0–29, 29–58 and 58–87, used in turn by `readExpectedShort`,
     * `readZeroByte` and `readUntilTag`.
     */
    private static short[] encoded = {6838, 6795, 6787, 6806, 6800, 6791, 6806, 6807, 6857, 6867, 6851, 6795, 6870, 6851,
            6859, 6795, 6879, 6867, 6804, 6812, 6791, 6857, 6867, 6851, 6795, 6870, 6851, 6859, 6795, 9029, 9080, 9072,
            9061, 9059, 9076, 9061, 9060, 9018, 8992, 9008, 9080, 8997, 9008, 9016, 9080, 9004, 8992, 9063, 9071, 9076,
            9018, 8992, 9008, 9080, 8997, 9008, 9016, 9080, 925, 928, 936, 957, 955, 940, 957, 956, 994, 1016, 1000,
            928, 1021, 1000, 992, 928, 1012, 1016, 959, 951, 940, 994, 1016, 1000, 928, 1021, 1000, 992, 928};
}
