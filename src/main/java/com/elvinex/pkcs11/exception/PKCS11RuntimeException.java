package com.elvinex.pkcs11.exception;

import com.elvinex.jcryptoki.Exceptions.ckException;

/**
 * Unchecked exception reflecting problems reported through the PKCS#11 API.
 */
public class PKCS11RuntimeException extends RuntimeException {
    /**
     * Creates a new empty PKCS11RuntimeException
     */
    public PKCS11RuntimeException() {
    }

    /**
     * the error which caused this class to be issued.
     */
    private ckException ckError;

    /**
     * Normal constructor (copy the ckException's error code and message)
     *
     * @param cause the ckException for this new PKCS11RuntimeException
     */
    public PKCS11RuntimeException(ckException cause) {
        // ckError is kept so that printStackTrace has something to print.
        super(cause.getErrorMsg());
        setCkErrorCode(cause.getErrorCode());
        ckError = cause;
    }

    /**
     * Constructor taking the message of another exception
     *
     * @param e the exception for this new PKCS11RuntimeException
     */
    public PKCS11RuntimeException(Exception e) {
        // ckError stays null here, so printStackTrace prints nothing for this form.
        super(e.getMessage());
    }

    /**
     * Constructor with a message only
     *
     * @param message the errors Message for this new PKCS11RuntimeException
     */
    public PKCS11RuntimeException(String message) {
        super(message);
    }

    /**
     * Common constructor (fills out the errorCode)
     *
     * @param message the errors Message for this new PKCS11RuntimeException
     * @param cause the initial ckException
     */
    public PKCS11RuntimeException(String message, ckException cause) {
        // The cause's message is appended in brackets, for example "login failed[...]".
        super(message + "[" + cause.getMessage() + "]");
        setCkErrorCode(cause.getErrorCode());
        ckError = cause;
    }

    /**
     * Constructor appending the message of the given exception
     *
     * @param message the errors Message for this new PKCS11RuntimeException
     * @param cause the initial exception
     */
    public PKCS11RuntimeException(String message, Exception cause) {
        super(message + "[" + cause.getMessage() + "]");
    }

    protected String errorName = "UnKnown";
    /**
     * the PKCS#11 error code of this exception
     */
    protected transient int ckErrorCode = 0;

    public int getCkErrorCode() {
        return ckErrorCode;
    }

    /**
     * returns the CKR_ name of the stored error code
     */
    public String getCkErrorMessage() {
        // Uses the same names as PKCS11Exception.convert, so unknown codes give "UNDEFINED".
        return PKCS11Exception.convert(ckErrorCode);
    }

    /**
     * prints the underlying ckException and its PKCS#11 error description;
     * prints nothing if there is none.
     */
    public void printStackTrace() {
        // This replaces Throwable.printStackTrace entirely: this exception's own trace is never
        // printed, and without ckError there is no output at all. The code appears in hex, so 160
        // shows as 0xa0.
        if (ckError != null) {
            System.err.println(this.getClass().getName());
            ckError.printStackTrace();
            System.err.println("According to PKCS#11 v2.10, CK_RV 0x" + Integer.toHexString(ckError.getErrorCode()) + " = " + ckException.getCKRMsg(ckError.getErrorCode()));
        }
    }

    /**
     * sets the PKCS#11 error code.
     *
     * @param code the error code
     */
    public void setCkErrorCode(int code) {
        int aOldCKErrorCode = ckErrorCode;
        ckErrorCode = code;
    }

}
