/*
 * A PINException that getTypedException creates for error code 162, named CKR_PIN_LEN_RANGE by
 * convert; each constructor only forwards to PINException.
 */
package com.elvinex.pkcs11.exception;

import com.elvinex.jcryptoki.Exceptions.ckException;

public class InvalidLengthPINException extends PINException {
    public InvalidLengthPINException(Exception e) {
        super(e);
    }

    public InvalidLengthPINException(String message) {
        super(message);
    }

    public InvalidLengthPINException(String message, ckException cause) {
        super(message, cause);
    }

}
