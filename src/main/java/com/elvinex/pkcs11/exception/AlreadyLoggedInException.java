/*
 * A UserException that getTypedException creates for error code 256, which convert names
 * CKR_USER_ALREADY_LOGGED_IN; its constructors only forward to UserException.
 */
package com.elvinex.pkcs11.exception;

import com.elvinex.jcryptoki.Exceptions.ckException;

public class AlreadyLoggedInException extends UserException {
    public AlreadyLoggedInException(Exception e) {
        super(e);
    }

    public AlreadyLoggedInException(String message) {
        super(message);
    }

    public AlreadyLoggedInException(String message, ckException cause) {
        super(message, cause);
    }

}
