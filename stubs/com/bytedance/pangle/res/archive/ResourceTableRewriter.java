// Stand-in for the plug-in runtime's id rewriter for the resource table, of the ad SDK (not served):
// it rewrites in place the ids the table's values and styles refer to, through a ResourceVisitor.
package com.bytedance.pangle.res.archive;

import java.io.IOException;
import java.util.Arrays;

public final class ResourceTableRewriter extends ResourceRewriter {
    public ResourceTableRewriter(byte[] data, ResourceVisitor visitor) {
        super(data, visitor);
    }

    public void apply() throws IOException {
        if (in.readInt() != 0x000c0002) {
            throw new IOException("not a resource table");
        }
        int end = in.readInt();
        // skips the package count; the global string pool follows
        in.readUntilTag(-1);
        moveTo(12 + in.readInt());
        while (position() < end) {
            int start = position();
            int type = in.readShort();
            int headerSize = in.readShort();
            int size = in.readInt();
            if (type == 0x0200) {
                // a package: its chunks follow its header
                moveTo(start + headerSize);
                while (position() < start + size) {
                    int chunk = position();
                    int chunkType = in.readShort();
                    int chunkHeaderSize = in.readShort();
                    int chunkSize = in.readInt();
                    if (chunkType == 0x0201) {
                        rewriteType(chunk, chunkHeaderSize);
                    }
                    moveTo(chunk + chunkSize);
                }
            }
            moveTo(start + size);
        }
    }

    /**
     * A type chunk: the entries of one type in one configuration, each a value or a map (style,
     * array, ...) with a parent and named values.
     */
    private void rewriteType(int start, int headerSize) throws IOException {
        moveTo(start + 12);
        int entryCount = in.readInt();
        int entriesStart = in.readInt();
        moveTo(start + headerSize);
        int[] offsets = in.readInts(entryCount);
        // in file order, once each; -1 marks an entry absent from this configuration
        Arrays.sort(offsets);
        for (int i = 0; i < offsets.length; i++) {
            if (offsets[i] == -1 || i > 0 && offsets[i] == offsets[i - 1]) {
                continue;
            }
            moveTo(start + entriesStart + offsets[i]);
            in.readShort();
            int flags = in.readShort();
            in.readInt();
            if ((flags & 0x0001) == 0) {
                remapValue();
                continue;
            }
            remapInt();
            for (int count = in.readInt(); count > 0; count--) {
                remapInt();
                remapValue();
            }
        }
    }
}
