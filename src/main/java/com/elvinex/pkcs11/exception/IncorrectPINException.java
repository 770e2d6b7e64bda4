/*
 * A PINException that getTypedException creates for error code 160, named CKR_PIN_INCORRECT by
 * convert; each constructor only forwards to PINException.
 */
package com.elvinex.pkcs11.exception;

import com.elvinex.jcryptoki.Exceptions.ckException;

public class IncorrectPINException extends PINException {
    public IncorrectPINException(Exception e) {
        super(e);
    }

    public IncorrectPINException(String message) {
        super(message);
    }

    public IncorrectPINException(String message, ckException cause) {
        super(message, cause);
    }

}
