// Stand-in for the plug-in runtime's file helpers of the ad SDK (not served).
package com.bytedance.pangle.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.StandardCharsets;

public final class FileUtils {
    public static void copy(ReadableByteChannel src, WritableByteChannel dest) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(8192);
        while (src.read(buffer) != -1) {
            buffer.flip();
            while (buffer.hasRemaining()) {
                dest.write(buffer);
            }
            buffer.clear();
        }
    }

    public static void copyFile(String src, String dest) throws IOException {
        IoUtils.copy(new FileInputStream(src), new FileOutputStream(dest));
    }

    /**
     * Writes content as UTF-8; on failure appends the reason to error and returns false.
     */
    public static boolean writeToFile(String content, File file, StringBuilder error) {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            error.append(e);
            return false;
        }
    }
}
