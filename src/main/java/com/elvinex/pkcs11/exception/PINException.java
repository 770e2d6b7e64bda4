/*
 * Common parent of the exceptions that getTypedException returns for codes 160, 161, 162, 164 and
 * 258; its constructors forward unchanged to PKCS11Exception.
 */
package com.elvinex.pkcs11.exception;

import com.elvinex.jcryptoki.Exceptions.ckException;

public class PINException extends PKCS11Exception {
    public PINException(Exception e) {
        super(e);
    }

    public PINException(String message) {
        super(message);
    }

    public PINException(String message, ckException cause) {
        super(message, cause);
    }

    public void PINEException() {
    }

}
