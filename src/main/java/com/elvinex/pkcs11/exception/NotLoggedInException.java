/*
 * A UserException that getTypedException creates for code 257 (CKR_USER_NOT_LOGGED_IN); unlike its
 * siblings it has no message-only constructor.
 */
package com.elvinex.pkcs11.exception;

import com.elvinex.jcryptoki.Exceptions.ckException;

public class NotLoggedInException extends UserException {
    public NotLoggedInException(Exception e) {
        super(e);
    }

    public NotLoggedInException(String message, ckException cause) {
        super(message, cause);
    }

}
