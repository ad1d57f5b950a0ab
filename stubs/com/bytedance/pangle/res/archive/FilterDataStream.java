// Stand-in for the plug-in runtime's pass-through input stream of the ad SDK (not served): it tells
// subclasses what each read returned.
package com.bytedance.pangle.res.archive;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

public abstract class FilterDataStream extends FilterInputStream {
    protected FilterDataStream(InputStream in) {
        super(in);
    }

    /**
     * Called after every read with the number of bytes it returned, -1 at the end of the stream.
     */
    protected void onBytesRead(int bytes) {
    }

    @Override
    public int read() throws IOException {
        int b = in.read();
        onBytesRead(b == -1 ? -1 : 1);
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int count = in.read(b, off, len);
        onBytesRead(count);
        return count;
    }

    @Override
    public long skip(long n) {
        try {
            return in.skip(n);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
