/*
 * A PINException that getTypedException creates for error code 161, named CKR_PIN_INVALID by
 * convert; each constructor only forwards to PINException.
 */
package com.elvinex.pkcs11.exception;

import com.elvinex.jcryptoki.Exceptions.ckException;

public class InvalidPINException extends PINException {
    public InvalidPINException(Exception e) {
        super(e);
    }

    public InvalidPINException(String message) {
        super(message);
    }

    public InvalidPINException(String message, ckException cause) {
        super(message, cause);
    }

}
