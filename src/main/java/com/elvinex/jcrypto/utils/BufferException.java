package com.elvinex.jcrypto.utils;

/**
 * Thrown by {@link Buffer} when bytes cannot be added, read or removed.
 */
public class BufferException extends JCRYPTOException {

    /**
     * Constructs a new exception with the specified detail string.
     * @param msg The error string used to identify the exception in detail.
     */
    public BufferException(String msg) {
        // As a JCRYPTOException it is a checked GeneralSecurityException, so callers must catch or
        // declare it.
        super(msg);
    }
}
