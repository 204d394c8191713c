/*
 * Passes every read through to the wrapped stream and keeps a running total of the bytes actually
 * returned, which getCount reports at any time.
 */
package com.quariren.android.weather4d;

import java.io.IOException;
import java.io.InputStream;

/** Wraps a stream and counts the bytes read from it. */
final class CountingInputStream extends InputStream {
    private InputStream in = null;
    private int count = 0;

    public CountingInputStream(InputStream in) {
        this.in = in;
    }

    public final int getCount() {
        return this.count;
    }

    @Override
    public final int read() throws IOException {
        int c = this.in.read();
        // -1 marks end of stream rather than a byte, so it is not counted.
        if (c != -1) {
            this.count++;
        }
        return c;
    }

    @Override
    public final int read(byte[] bytes) throws IOException {
        int c = this.in.read(bytes);
        // Only positive results add: -1 at end of stream and 0 from an empty buffer leave the
        // count alone, so reads of 512, 300 and then -1 total 812.
        if (c > 0) {
            this.count += c;
        }
        return c;
    }

    @Override
    public final int read(byte[] bytes, int off, int len) throws IOException {
        int c = this.in.read(bytes, off, len);
        if (c > 0) {
            this.count += c;
        }
        return c;
    }
}
