package com.elvinex.jcrypto.utils;

import java.util.Arrays;

/**
 * A growable byte array, used to collect bytes and to hand bytes back through a parameter. Two
 * instances are equal when they hold the same bytes.
 */
public class ByteArray {

    private byte[] bytes;

    /**
     * Creates an empty array.
     */
    public ByteArray() {
        this.bytes = new byte[0];
    }

    /**
     * Creates an array holding a copy of the given bytes.
     * @param b the bytes; null gives an empty array.
     */
    public ByteArray(byte[] b) {
        // The copy means that later changes to the caller's array do not reach this object.
        this.bytes = b == null ? new byte[0] : b.clone();
    }

    /**
     * Adds bytes at the end.
     * @param b the bytes.
     */
    public void append(byte[] b) {
        // Each append allocates a new array of the combined length. A null argument throws
        // NullPointerException.
        byte[] n = Arrays.copyOf(bytes, bytes.length + b.length);
        System.arraycopy(b, 0, n, bytes.length, b.length);
        bytes = n;
    }

    /**
     * Replaces the content with a copy of the given bytes.
     * @param b the new bytes; null gives an empty array.
     */
    public void replace(byte[] b) {
        this.bytes = b == null ? new byte[0] : b.clone();
    }

    /**
     * @return a copy of the bytes held.
     */
    public byte[] getBytes() {
        return bytes.clone();
    }

    /**
     * @return the number of bytes held.
     */
    public int getLength() {
        return bytes.length;
    }

    public boolean equals(Object o) {
        // Equality is by content, consistent with hashCode below. An instance of a subclass can
        // equal a plain ByteArray.
        return (o instanceof ByteArray) && Arrays.equals(bytes, ((ByteArray) o).bytes);
    }

    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}
