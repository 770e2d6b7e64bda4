package com.elvinex.jcrypto.utils;

/**
 * Thrown when an object identifier or its name cannot be registered or looked up.
 */
public class OIDException extends JCRYPTOException {

    /**
     * Constructs a new exception with the specified detail string.
     * @param msg The error string used to identify the exception in detail.
     */
    public OIDException(String msg) {
        // Like every JCRYPTOException this is checked, so methods that throw it must declare it.
        super(msg);
    }
}
