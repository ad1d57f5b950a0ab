// Stand-in for the plug-in runtime's input of compiled resource files, of the ad SDK (not served):
// reads little-endian values from a stream.
package com.bytedance.pangle.res.archive;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ArchiveInput {
    private final InputStream in;
    private final ByteBuffer buffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);

    public ArchiveInput(InputStream in) {
        this.in = in;
    }

    private ByteBuffer read(int length) throws IOException {
        ByteStreams.readFully(in, buffer.array(), 0, length);
        return buffer;
    }

    public int readInt() throws IOException {
        return read(4).getInt(0);
    }

    public short readShort() throws IOException {
        return read(2).getShort(0);
    }

    public byte readByte() throws IOException {
        return read(1).get(0);
    }

    public int skipBytes(int count) throws IOException {
        return (int) in.skip(count);
    }
}
