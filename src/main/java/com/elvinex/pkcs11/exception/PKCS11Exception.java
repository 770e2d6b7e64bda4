/*
 * Checked base exception for errors reported through the PKCS#11 layer, keeping an integer CKR_
 * return code beside the message. getTypedException turns a ckException into the matching subclass
 * by its code, and convert maps a stored code to its CKR_ name for getCkErrorMessage. Constructors
 * taking a ckException copy its code, while those taking a plain Exception or a String keep only a
 * message and leave the code at 0, which convert reports as CKR_OK. The code field is transient,
 * so it reads 0 again after Java serialization.
 */
package com.elvinex.pkcs11.exception;

import com.elvinex.jcryptoki.Exceptions.ckException;

import java.security.GeneralSecurityException;

/**
 * Extends GeneralSecurityException so callers can catch it alongside the other checked
 * java.security errors.
 */
public class PKCS11Exception extends GeneralSecurityException {
    /**
     * Creates a new empty PKCS11Exception
     */
    public PKCS11Exception() {
    }

    /**
     * Normal constructor (copy the ckException's error code and message)
     *
     * @param cause the ckException for this new PKCS11Exception
     */
    public PKCS11Exception(ckException cause) {
        // The text comes from getErrorMsg() here, whereas the Exception constructor below uses
        // getMessage() instead.
        super(cause.getErrorMsg());
        // Without this the code would stay 0 and getCkErrorMessage would report CKR_OK.
        setCkErrorCode(cause.getErrorCode());
    }

    /**
     * Constructor taking the message of another exception
     *
     * @param e the exception for this new PKCS11Exception
     */
    public PKCS11Exception(Exception e) {
        // Only the message survives: no cause is chained and the code stays 0, even when e is a
        // ckException, which is why getTypedException wraps such results in withCode.
        super(e.getMessage());
    }

    /**
     * Constructor with a message only
     *
     * @param message the errors Message for this new PKCS11Exception
     */
    public PKCS11Exception(String message) {
        super(message);
    }

    /**
     * Common constructor (fills out the errorCode)
     *
     * @param message the errors Message for this new PKCS11Exception
     * @param cause the initial ckException
     */
    public PKCS11Exception(String message, ckException cause) {
        // The caller's message replaces the ckException's own text; only the error code is taken
        // from cause.
        super(message);
        setCkErrorCode(cause.getErrorCode());
    }

    /**
     * Constructor with a message; the given exception is not kept
     *
     * @param message the errors Message for this new PKCS11Exception
     * @param cause the initial exception
     */
    public PKCS11Exception(String message, Exception cause) {
        super(message);
    }

    /**
     * Maps a CKR_ return code to its constant name; codes not listed, including gaps such as 11 to
     * 15 or 178, fall through to UNDEFINED. Example: convert(161) returns CKR_PIN_INVALID, and
     * convert(0x101) matches case 257 and returns CKR_USER_NOT_LOGGED_IN.
     */
    public static String convert(int theCode) {
        switch (theCode) {
            case 0:
                return "CKR_OK";
            case 1:
                return "CKR_CANCEL";
            case 2:
                return "CKR_HOST_MEMORY";
            case 3:
                return "CKR_SLOT_ID_INVALID";
            case 4:
                return "CKR_FLAGS_INVALID";
            case 5:
                return "CKR_GENERAL_ERROR";
            case 6:
                return "CKR_FUNCTION_FAILED";
            case 7:
                return "CKR_ARGUMENTS_BAD";
            case 8:
                return "CKR_NO_EVENT";
            case 9:
                return "CKR_NEED_TO_CREATE_THREADS";
            case 10:
                return "CKR_CANT_LOCK";
            case 16:
                return "CKR_ATTRIBUTE_READ_ONLY";
            case 17:
                return "CKR_ATTRIBUTE_SENSITIVE";
            case 18:
                return "CKR_ATTRIBUTE_TYPE_INVALID";
            case 19:
                return "CKR_ATTRIBUTE_VALUE_INVALID";
            case 32:
                return "CKR_DATA_INVALID";
            case 33:
                return "CKR_DATA_LEN_RANGE";
            case 48:
                return "CKR_DEVICE_ERROR";
            case 49:
                return "CKR_DEVICE_MEMORY";
            case 50:
                return "CKR_DEVICE_REMOVED";
            case 64:
                return "CKR_ENCRYPTED_DATA_INVALID";
            case 65:
                return "CKR_ENCRYPTED_DATA_LEN_RANGE";
            case 80:
                return "CKR_FUNCTION_CANCELED";
            case 81:
                return "CKR_FUNCTION_NOT_PARALLEL";
            case 84:
                return "CKR_FUNCTION_NOT_SUPPORTED";
            case 96:
                return "CKR_KEY_HANDLE_INVALID";
            case 97:
                return "CKR_KEY_SENSITIVE";
            case 98:
                return "CKR_KEY_SIZE_RANGE";
            case 99:
                return "CKR_KEY_TYPE_INCONSISTENT";
            case 100:
                return "CKR_KEY_NOT_NEEDED";
            case 101:
                return "CKR_KEY_CHANGED";
            case 102:
                return "CKR_KEY_NEEDED";
            case 103:
                return "CKR_KEY_INDIGESTIBLE";
            case 104:
                return "CKR_KEY_FUNCTION_NOT_PERMITTED";
            case 105:
                return "CKR_KEY_NOT_WRAPPABLE";
            case 106:
                return "CKR_KEY_UNEXTRACTABLE";
            case 112:
                return "CKR_MECHANISM_INVALID";
            case 113:
                return "CKR_MECHANISM_PARAM_INVALID";
            case 128:
                return "CKR_OBJECT_CLASS_INCONSISTENT";
            case 129:
                return "CKR_OBJECT_CLASS_INVALID";
            case 130:
                return "CKR_OBJECT_HANDLE_INVALID";
            case 144:
                return "CKR_OPERATION_ACTIVE";
            case 145:
                return "CKR_OPERATION_NOT_INITIALIZED";
            case 160:
                return "CKR_PIN_INCORRECT";
            case 161:
                return "CKR_PIN_INVALID";
            case 162:
                return "CKR_PIN_LEN_RANGE";
            case 163:
                return "CKR_PIN_EXPIRED";
            case 164:
                return "CKR_PIN_LOCKED";
            case 176:
                return "CKR_SESSION_CLOSED";
            case 177:
                return "CKR_SESSION_COUNT";
            case 179:
                return "CKR_SESSION_HANDLE_INVALID";
            case 180:
                return "CKR_SESSION_PARALLEL_NOT_SUPPORTED";
            case 181:
                return "CKR_SESSION_READ_ONLY";
            case 182:
                return "CKR_SESSION_EXISTS";
            case 183:
                return "CKR_SESSION_READ_ONLY_EXISTS";
            case 184:
                return "CKR_SESSION_READ_WRITE_SO_EXISTS";
            case 192:
                return "CKR_SIGNATURE_INVALID";
            case 193:
                return "CKR_SIGNATURE_LEN_RANGE";
            case 208:
                return "CKR_TEMPLATE_INCOMPLETE";
            case 209:
                return "CKR_TEMPLATE_INCONSISTENT";
            case 224:
                return "CKR_TOKEN_NOT_PRESENT";
            case 225:
                return "CKR_TOKEN_NOT_RECOGNIZED";
            case 226:
                return "CKR_TOKEN_WRITE_PROTECTED";
            case 240:
                return "CKR_UNWRAPPING_KEY_HANDLE_INVALID";
            case 241:
                return "CKR_UNWRAPPING_KEY_SIZE_RANGE";
            case 242:
                return "CKR_UNWRAPPING_KEY_TYPE_INCONSISTENT";
            case 256:
                return "CKR_USER_ALREADY_LOGGED_IN";
            case 257:
                return "CKR_USER_NOT_LOGGED_IN";
            case 258:
                return "CKR_USER_PIN_NOT_INITIALIZED";
            case 259:
                return "CKR_USER_TYPE_INVALID";
            case 260:
                return "CKR_USER_ANOTHER_ALREADY_LOGGED_IN";
            case 261:
                return "CKR_USER_TOO_MANY_TYPES";
            case 272:
                return "CKR_WRAPPED_KEY_INVALID";
            case 274:
                return "CKR_WRAPPED_KEY_LEN_RANGE";
            case 275:
                return "CKR_WRAPPING_KEY_HANDLE_INVALID";
            case 276:
                return "CKR_WRAPPING_KEY_SIZE_RANGE";
            case 277:
                return "CKR_WRAPPING_KEY_TYPE_INCONSISTENT";
            case 288:
                return "CKR_RANDOM_SEED_NOT_SUPPORTED";
            case 289:
                return "CKR_RANDOM_NO_RNG";
            case 336:
                return "CKR_BUFFER_TOO_SMALL";
            case 352:
                return "CKR_SAVED_STATE_INVALID";
            case 368:
                return "CKR_INFORMATION_SENSITIVE";
            case 384:
                return "CKR_STATE_UNSAVEABLE";
            case 400:
                return "CKR_CRYPTOKI_NOT_INITIALIZED";
            case 401:
                return "CKR_CRYPTOKI_ALREADY_INITIALIZED";
            case 416:
                return "CKR_MUTEX_BAD";
            case 417:
                return "CKR_MUTEX_NOT_LOCKED";
            // 0x80000000 is Integer.MIN_VALUE as an int literal; only that exact value matches, so
            // a code such as 0x80000001 returns UNDEFINED.
            case 0x80000000:
                return "CKR_VENDOR_DEFINED";
            default:
                return "UNDEFINED";
        }
    }

    protected String errorName = "UnKnown";

    /**
     * the PKCS#11 error code of this exception
     */
    protected transient int ckErrorCode = 0;

    /**
     * Returns the raw code; a 0 here cannot tell a real CKR_OK apart from a code that was never
     * set.
     */
    public int getCkErrorCode() {
        return ckErrorCode;
    }

    /**
     * returns the CKR_ name of the stored error code
     */
    public String getCkErrorMessage() {
        // Delegates to convert, so an unset code reads as CKR_OK and an unlisted one as UNDEFINED.
        return convert(ckErrorCode);
    }

    /**
     * selects the correct exception from an ckException by its error code
     *
     * @param ex the first exception
     * @return the appropriate exception for this error
     */
    public static PKCS11Exception getTypedException(ckException ex) {
        // Dispatches on the numeric code: 3 (CKR_SLOT_ID_INVALID), the four PIN errors, 224
        // (CKR_TOKEN_NOT_PRESENT) and the three user errors get dedicated subclasses, and anything
        // else becomes a plain PKCS11Exception carrying the code.
        switch (ex.getErrorCode()) {
            case 3:
                // ReaderException and TokenNotPresentException have a ckException constructor, so
                // the code and the getErrorMsg text are copied directly and no withCode is needed.
                return new ReaderException(ex);
            case 160:
                // IncorrectPINException has no ckException-only constructor, so ex binds to the
                // Exception overload, which keeps only getMessage(); withCode then restores the
                // code, e.g. 160, which getCkErrorMessage turns into CKR_PIN_INCORRECT.
                return withCode(new IncorrectPINException(ex), ex.getErrorCode());
            case 161:
                return withCode(new InvalidPINException(ex), ex.getErrorCode());
            case 162:
                return withCode(new InvalidLengthPINException(ex), ex.getErrorCode());
            case 164:
                return withCode(new BlockedPINException(ex), ex.getErrorCode());
            case 224:
                return new TokenNotPresentException(ex);
            case 256:
                return withCode(new AlreadyLoggedInException(ex), ex.getErrorCode());
            case 257:
                return withCode(new NotLoggedInException(ex), ex.getErrorCode());
            case 258:
                return withCode(new UserPINNotInitializedException(ex), ex.getErrorCode());
            default:
                // The generic fallback still keeps the code, so callers can read getCkErrorCode
                // for codes without a dedicated subclass; for example 5 gives CKR_GENERAL_ERROR.
                return new PKCS11Exception(ex);
        }
    }

    /**
     * Sets the code on an already built exception and returns that same instance, so it can be
     * used inline in a return statement.
     */
    private static PKCS11Exception withCode(PKCS11Exception e, int code) {
        e.setCkErrorCode(code);
        return e;
    }

    /**
     * sets the PKCS#11 error code.
     *
     * @param codeNumber the error code
     */
    public void setCkErrorCode(int codeNumber) {
        int oldCkErrorCode = ckErrorCode;
        // Overwrites any earlier code with no range check; any int is accepted, and unknown values
        // show as UNDEFINED through convert.
        ckErrorCode = codeNumber;
    }

}
