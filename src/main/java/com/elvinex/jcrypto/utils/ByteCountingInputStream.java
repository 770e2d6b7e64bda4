package com.elvinex.jcrypto.utils;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that counts the bytes read while counting is on. {@link #mark(int)} also
 * remembers the count, and {@link #reset()} restores it, so bytes read again after a reset are
 * not counted twice.
 */
public class ByteCountingInputStream extends FilterInputStream {

    private boolean counting;

    private int count;

    private int markedCount;

    /**
     * @param in the stream to read from.
     * @param counting whether counting starts at once.
     */
    public ByteCountingInputStream(InputStream in, boolean counting) {
        super(in);
        this.counting = counting;
    }

    /**
     * @return the number of bytes counted since the last reset of the counter.
     */
    public int getCount() {
        return count;
    }

    /**
     * Sets the count back to 0.
     */
    public void resetCounter() {
        count = 0;
        // markedCount is zeroed too, or a reset after this call would bring back the old count.
        markedCount = 0;
    }

    /**
     * Counts the bytes read from now on.
     */
    public void startCounting() {
        counting = true;
    }

    /**
     * Stops counting; the count keeps its value.
     */
    public void stopCounting() {
        counting = false;
    }

    public int read() throws IOException {
        int b = super.read();
        // The -1 returned at the end of the stream is not counted.
        if (b >= 0 && counting) {
            count++;
        }
        return b;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        // Only bytes actually read are counted, and 0 or -1 adds nothing.
        // FilterInputStream.read(byte[]) calls this method, so that path is counted too.
        if (n > 0 && counting) {
            count += n;
        }
        return n;
    }

    public synchronized void mark(int readlimit) {
        super.mark(readlimit);
        // Example: mark at count 5, read 3 bytes (count 8), reset, then read the same 3 again. The
        // count ends at 8, not 11.
        markedCount = count;
    }

    public synchronized void reset() throws IOException {
        // The underlying reset runs first, so if it throws, for instance when mark is not
        // supported, the count is left unchanged.
        super.reset();
        count = markedCount;
    }
}
