/*
 * A PINException that getTypedException creates for code 258 (CKR_USER_PIN_NOT_INITIALIZED); like
 * its PIN siblings, it relies on withCode there to keep the code.
 */
package com.elvinex.pkcs11.exception;

import com.elvinex.jcryptoki.Exceptions.ckException;

public class UserPINNotInitializedException extends PINException {
    public UserPINNotInitializedException(Exception e) {
        super(e);
    }

    public UserPINNotInitializedException(String message) {
        super(message);
    }

    public UserPINNotInitializedException(String message, ckException cause) {
        super(message, cause);
    }

}
