/*
 * A TokenException that getTypedException returns for code 224 (CKR_TOKEN_NOT_PRESENT); it is
 * built from the ckException constructor, so its message is getErrorMsg() and the code is set
 * without withCode.
 */
package com.elvinex.pkcs11.exception;

import com.elvinex.jcryptoki.Exceptions.ckException;

public class TokenNotPresentException extends TokenException {
    public TokenNotPresentException(ckException cause) {
        super(cause);
    }

    public TokenNotPresentException(Exception e) {
        super(e);
    }

    public TokenNotPresentException(String message) {
        super(message);
    }

    public TokenNotPresentException(String message, ckException cause) {
        super(message, cause);
    }

    public TokenNotPresentException(String message, Exception cause) {
        super(message, cause);
    }

}
