// Stand-in for the plug-in runtime's reader base of the ad SDK (not served): hands each read to its
// ArchiveInput.
package com.bytedance.pangle.res.archive;

import java.io.IOException;

public abstract class ArchiveReader {
    private final ArchiveInput in;

    protected ArchiveReader(ArchiveInput in) {
        this.in = in;
    }

    public int readInt() throws IOException {
        return in.readInt();
    }

    public short readShort() throws IOException {
        return in.readShort();
    }

    public byte readByte() throws IOException {
        return in.readByte();
    }

    public int skipBytes(int count) throws IOException {
        return in.skipBytes(count);
    }
}
