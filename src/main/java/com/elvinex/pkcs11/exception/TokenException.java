/*
 * Parent PKCS11Exception of TokenNotPresentException; its constructors forward unchanged, so the
 * ckException forms copy the error code while the Exception and String forms leave it at 0.
 */
package com.elvinex.pkcs11.exception;

import com.elvinex.jcryptoki.Exceptions.ckException;

/**
 * Errors which have been reported by the security token
 */
public class TokenException extends PKCS11Exception {
    public TokenException(ckException cause) {
        super(cause);
    }

    public TokenException(Exception e) {
        super(e);
    }

    public TokenException(String message) {
        super(message);
    }

    public TokenException(String message, ckException cause) {
        super(message, cause);
    }

    public TokenException(String message, Exception cause) {
        super(message, cause);
    }

}
