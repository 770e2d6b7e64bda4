package com.elvinex.jcrypto.utils;

import java.security.GeneralSecurityException;

/**
 * Base of the library's checked exceptions. It is a {@link GeneralSecurityException}, so the
 * JCA engines may let it pass through their declared exceptions. The constructors that take an
 * error code keep only the message and the cause.
 */
public class JCRYPTOException extends GeneralSecurityException {

    /**
     * Constructs a new exception with no detail message.
     */
    public JCRYPTOException() {
        super();
    }

    /**
     * Constructs a new exception with the specified error code.
     * @param errCode The error code value.
     */
    public JCRYPTOException(int errCode) {
        // The error code is accepted but not stored, and no getter returns it.
        super();
    }

    /**
     * Constructs a new exception with the specified error code and error string.
     * @param errCode The error code value.
     * @param errStr The error string used to identify the error in detail.
     */
    public JCRYPTOException(int errCode, String errStr) {
        // errCode is dropped, and only errStr becomes the message.
        super(errStr);
    }

    /**
     * Constructs a new exception with the specified error code, error string and root cause.
     * @param errCode The error code value.
     * @param errStr The error string used to identify the error in detail.
     * @param cause The causal {@link Throwable}.
     */
    public JCRYPTOException(int errCode, String errStr, Throwable cause) {
        // errCode is dropped. The message and the cause are kept.
        super(errStr, cause);
    }

    /**
     * Constructs a new exception with the specified error code and root cause.
     * @param errCode The error code value.
     * @param cause The causal {@link Throwable}.
     */
    public JCRYPTOException(int errCode, Throwable cause) {
        // Given only a cause, GeneralSecurityException uses the cause's toString as the message,
        // or null if the cause is null.
        super(cause);
    }

    /**
     * Constructs a new exception with the specified detail string.
     * @param msg The error string used to identify the exception in detail.
     */
    public JCRYPTOException(String msg) {
        super(msg);
    }

    /**
     * Constructs a new exception with the specified detail string and root cause.
     * @param msg The error string used to identify the exception in detail.
     * @param cause The causal {@link Throwable}.
     */
    public JCRYPTOException(String msg, Throwable cause) {
        super(msg, cause);
    }

    /**
     * Constructs a new exception with the specified root cause.
     * @param cause The causal {@link Throwable}.
     */
    public JCRYPTOException(Throwable cause) {
        super(cause);
    }
}
