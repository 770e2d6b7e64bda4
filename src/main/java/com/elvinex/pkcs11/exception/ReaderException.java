/*
 * A PKCS11Exception that getTypedException creates for code 3 (CKR_SLOT_ID_INVALID); built through
 * the ckException constructor, it copies the code and getErrorMsg text without needing withCode.
 */
package com.elvinex.pkcs11.exception;

import com.elvinex.jcryptoki.Exceptions.ckException;

public class ReaderException extends PKCS11Exception {
    public ReaderException(ckException cause) {
        super(cause);
    }

    public ReaderException(Exception e) {
        super(e);
    }

    public ReaderException(String message) {
        super(message);
    }

    public ReaderException(String message, ckException cause) {
        super(message, cause);
    }

    public ReaderException(String message, Exception cause) {
        super(message, cause);
    }

}
