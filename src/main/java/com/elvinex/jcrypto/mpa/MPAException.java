package com.elvinex.jcrypto.mpa;

import com.elvinex.jcrypto.utils.JCRYPTOException;

/**
 * Thrown when a multi-precision number cannot be converted as asked, e.g. when it does not fit
 * the requested byte length.
 */
public class MPAException extends JCRYPTOException {

    /**
     * Constructs a new exception with the specified detail string.
     * @param msg The error string used to identify the exception in detail.
     */
    public MPAException(String msg) {
        // Thrown by mpa_getbytearray for a negative value, or for one longer than the requested
        // length.
        super(msg);
    }
}
