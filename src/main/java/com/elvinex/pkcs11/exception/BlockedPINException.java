/*
 * A PINException that getTypedException creates for error code 164, named CKR_PIN_LOCKED by
 * convert; each constructor only forwards to PINException.
 */
package com.elvinex.pkcs11.exception;

import com.elvinex.jcryptoki.Exceptions.ckException;

public class BlockedPINException extends PINException {
    public BlockedPINException(Exception e) {
        super(e);
    }

    public BlockedPINException(String message) {
        super(message);
    }

    public BlockedPINException(String message, ckException cause) {
        super(message, cause);
    }

}
