// Stand-in for the plug-in runtime's id rewriter for compiled XML files, of the ad SDK (not served):
// it rewrites in place the resource ids an XML file refers to, through a ResourceVisitor.
package com.bytedance.pangle.res.archive;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ResourceRewriter {
    private final byte[] data;
    private final ResourceVisitor visitor;
    private final CountingInputStream counter;
    final DataInputReader in;

    ResourceRewriter(byte[] data, ResourceVisitor visitor) {
        this.data = data;
        this.visitor = visitor;
        counter = new CountingInputStream(new ByteArrayInputStream(data));
        in = new DataInputReader(new ArchiveInput(counter));
    }

    /**
     * Rewrites the attribute ids of the resource map and the references held by attribute values.
     */
    public static void rewrite(byte[] data, ResourceVisitor visitor) throws IOException {
        ResourceRewriter xml = new ResourceRewriter(data, visitor);
        if (xml.in.readShort() != 0x0003) {
            throw new IOException("not a compiled XML file");
        }
        xml.moveTo(xml.in.readShort());
        while (xml.position() < data.length) {
            int start = xml.position();
            int type = xml.in.readShort();
            int headerSize = xml.in.readShort();
            int size = xml.in.readInt();
            if (type == 0x0180) {
                // resource map: one attribute id per attribute name
                for (int i = (size - headerSize) / 4; i > 0; i--) {
                    xml.remapInt();
                }
            } else if (type == 0x0102) {
                // start element: namespace and name, then where its attributes lie
                xml.moveTo(start + headerSize + 8);
                int attributeStart = xml.in.readShort();
                int attributeSize = xml.in.readShort();
                int count = xml.in.readShort();
                for (int i = 0; i < count; i++) {
                    // each attribute: namespace, name, raw value, then its typed value
                    xml.moveTo(start + headerSize + attributeStart + i * attributeSize + 12);
                    xml.remapValue();
                }
            }
            xml.moveTo(start + size);
        }
    }

    final int position() {
        return counter.getCountInt();
    }

    final void moveTo(int target) throws IOException {
        int count = target - position();
        if (count < 0 || in.skipBytes(count) != count) {
            throw new EOFException("no offset " + target + " in " + data.length + " bytes");
        }
    }

    /**
     * Reads an id and writes its new value in place.
     */
    final void remapInt() throws IOException {
        int at = position();
        int id = in.readInt();
        int newId = visitor.remap(id);
        if (newId != id) {
            ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).putInt(at, newId);
        }
    }

    /**
     * A typed value: size 8, a zero byte, the type, the data; only references to resources and to
     * attributes hold ids.
     */
    final void remapValue() throws IOException {
        in.readExpectedShort();
        in.readZeroByte();
        byte type = in.readByte();
        if (type == 0x01 || type == 0x02) {
            remapInt();
        } else {
            in.skipBytes(4);
        }
    }
}
