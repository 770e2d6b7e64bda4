package com.elvinex.jcrypto.utils;

/**
 * A first-in first-out byte queue. Bytes are added at the end and flushed from the front. The
 * capacity given at construction is the size at which {@link #isFull()} turns true; the buffer
 * still grows when more bytes are added. The block cipher modes fill it to one block, and the
 * password-based classes use it to hold passphrases, keys and salts.
 */
public class Buffer {

    /**
     * The default capacity of a buffer built without one.
     */
    private static final int DEFAULT_SIZE = 64;

    private byte[] buf;

    /**
     * The content is buf[0, count), with the front at index 0. buf.length may exceed both count
     * and capacity.
     */
    private int count;

    /**
     * Only isFull reads capacity. It never limits how many bytes may be added.
     */
    private int capacity;

    /**
     * Creates an empty buffer with the default capacity.
     * @exception BufferException never in practice; kept for the callers' error handling.
     */
    public Buffer() throws BufferException {
        this.buf = new byte[DEFAULT_SIZE];
        this.capacity = DEFAULT_SIZE;
    }

    /**
     * Creates an empty buffer that is full once it holds capacity bytes.
     * @param capacity the number of bytes at which the buffer counts as full.
     */
    public Buffer(int capacity) {
        // The array gets at least one byte. A capacity of 0 or below makes isFull true even while
        // the buffer is empty.
        this.buf = new byte[Math.max(capacity, 1)];
        this.capacity = capacity;
    }

    /**
     * Creates a full buffer holding a copy of the given bytes.
     * @param data the bytes.
     * @exception BufferException if data is null.
     */
    public Buffer(byte[] data) throws BufferException {
        // The capacity equals the data length, so the buffer reports full at once. A null array
        // gives capacity 0, and then addToBuf throws BufferException.
        this(data == null ? 0 : data.length);
        addToBuf(data);
    }

    /**
     * Creates a full buffer holding a passphrase, one byte per character (ISO-8859-1).
     * @param passPhrase the passphrase.
     * @exception BufferException if passPhrase is null.
     */
    public Buffer(String passPhrase) throws BufferException {
        // null is passed through as a null array, so the byte[] constructor throws BufferException
        // instead of Utils.toBytes throwing NullPointerException.
        this(passPhrase == null ? null : Utils.toBytes(passPhrase));
    }

    /**
     * Creates a full buffer holding a passphrase, one byte per character (ISO-8859-1).
     * @param passPhrase the passphrase.
     * @exception BufferException if passPhrase is null.
     */
    public Buffer(char[] passPhrase) throws BufferException {
        // Characters above U+00FF cannot be encoded in ISO-8859-1 and become '?' (0x3F).
        this(passPhrase == null ? null : new String(passPhrase));
    }

    /**
     * Adds one byte at the end.
     * @param b the byte.
     * @exception BufferException never in practice; kept for the callers' error handling.
     */
    public void addToBuf(byte b) throws BufferException {
        ensure(1);
        buf[count++] = b;
    }

    /**
     * Adds all bytes of an array at the end.
     * @param data the bytes.
     * @exception BufferException if data is null.
     */
    public void addToBuf(byte[] data) throws BufferException {
        if (data == null) {
            throw new BufferException("Buffer::addToBuf(byte[]) - null input");
        }
        addToBuf(data, 0, data.length);
    }

    /**
     * Adds len bytes of an array, starting at off, at the end.
     * @param data the bytes.
     * @param off the offset of the first byte to add.
     * @param len the number of bytes to add.
     * @exception BufferException if the range lies outside data.
     */
    public void addToBuf(byte[] data, int off, int len) throws BufferException {
        // The range is checked before anything changes, so a rejected call leaves the buffer
        // untouched.
        if (data == null || off < 0 || len < 0 || off + len > data.length) {
            throw new BufferException("Buffer::addToBuf(byte[], int, int) - invalid input range");
        }
        ensure(len);
        System.arraycopy(data, off, buf, count, len);
        count += len;
    }

    /**
     * Removes bytes from the front into out: out.length bytes, or all there are if fewer.
     * @param out the destination, filled from index 0.
     * @exception BufferException if out is null.
     */
    public void flushBuf(byte[] out) throws BufferException {
        if (out == null) {
            throw new BufferException("Buffer::flushBuf(byte[]) - null output");
        }
        // When fewer bytes are held than out.length, the tail of out is left unchanged.
        remove(out, Math.min(count, out.length));
    }

    /**
     * Removes all but the last remaining bytes from the front into out (at most out.length).
     * Nothing is removed when the buffer holds no more than remaining bytes.
     * @param out the destination, filled from index 0.
     * @param remaining the number of bytes to keep at the end.
     * @exception BufferException if out is null.
     */
    public void flushBuf(byte[] out, int remaining) throws BufferException {
        if (out == null) {
            throw new BufferException("Buffer::flushBuf(byte[], int) - null output");
        }
        // Example: with 20 bytes held, remaining 16 and out of length 8, min(4, 8) = 4 bytes are
        // removed. With 10 bytes held, count - remaining is negative and nothing is removed.
        remove(out, Math.max(0, Math.min(count - remaining, out.length)));
    }

    /**
     * Returns a copy of all bytes held; the buffer is not changed.
     * @return the bytes.
     */
    public byte[] getBuf() {
        byte[] out = new byte[count];
        System.arraycopy(buf, 0, out, 0, count);
        return out;
    }

    /**
     * Copies bytes from the front into out (out.length bytes, or all there are if fewer) without
     * removing them.
     * @param out the destination, filled from index 0.
     * @exception BufferException if out is null.
     */
    public void getBuf(byte[] out) throws BufferException {
        if (out == null) {
            throw new BufferException("Buffer::getBuf(byte[]) - null output");
        }
        // Only the front is copied, and count stays the same. If fewer bytes are held than
        // out.length, the tail of out is untouched.
        System.arraycopy(buf, 0, out, 0, Math.min(count, out.length));
    }

    /**
     * Returns the byte at an index counted from the front.
     * @param i the index.
     * @return the byte.
     * @exception BufferException if i is not below size().
     */
    public byte getEntry(int i) throws BufferException {
        if (i < 0 || i >= count) {
            throw new BufferException("Buffer::getEntry(int) - index " + i + " out of range");
        }
        return buf[i];
    }

    /**
     * @return true once the buffer holds at least its capacity.
     */
    public boolean isFull() {
        return count >= capacity;
    }

    /**
     * Empties the buffer; the bytes held are overwritten.
     */
    public void resetBuf() {
        // The whole array is zeroed, not only the first count bytes, so nothing from earlier
        // content is left in it.
        Utils.clear(buf);
        count = 0;
    }

    /**
     * @return the number of bytes held.
     */
    public int size() {
        return count;
    }

    private void ensure(int len) {
        if (count + len > buf.length) {
            // Doubling keeps repeated one-byte adds cheap, and count + len covers one large add.
            // Example: a 64-byte array holding 60 bytes, with 100 added, grows to max(128, 160) =
            // 160.
            byte[] n = new byte[Math.max(buf.length * 2, count + len)];
            System.arraycopy(buf, 0, n, 0, count);
            // The old array is zeroed before it is dropped, so its bytes are not left in the
            // discarded copy.
            Utils.clear(buf);
            buf = n;
        }
    }

    private void remove(byte[] out, int n) {
        System.arraycopy(buf, 0, out, 0, n);
        // The remaining bytes shift to index 0, so the front always stays at the start of the
        // array.
        System.arraycopy(buf, n, buf, 0, count - n);
        count -= n;
        // This zeroes the n slots freed at the end. Example: with 10 bytes held and 4 removed,
        // bytes 4 to 9 move to 0 to 5, and slots 6 to 9 are zeroed.
        java.util.Arrays.fill(buf, count, count + n, (byte) 0);
    }
}
