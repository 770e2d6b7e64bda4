/*
 * Parent of AlreadyLoggedInException and NotLoggedInException; its constructors forward to
 * PKCS11Exception, and only the (String, ckException) one records an error code.
 */
package com.elvinex.pkcs11.exception;

import com.elvinex.jcryptoki.Exceptions.ckException;

/**
 * exceptions in login/logout SO/normal
 */
public class UserException extends PKCS11Exception {
    public UserException(Exception e) {
        super(e);
    }

    public UserException(String message) {
        super(message);
    }

    public UserException(String message, ckException cause) {
        super(message, cause);
    }

}
