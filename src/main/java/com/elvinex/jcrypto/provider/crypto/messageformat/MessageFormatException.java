package com.elvinex.jcrypto.provider.crypto.messageformat;

import com.elvinex.jcrypto.utils.JCRYPTOException;

/**
 * Signals a failure in the message formatting code of this package. It carries the same code,
 * message and cause combinations as JCRYPTOException and adds no state of its own.
 */
public class MessageFormatException extends JCRYPTOException {
/**
 * Constructs a new {@link JCRYPTOException} with no detail message.
 * @see JCRYPTOException
 */
public MessageFormatException() {
    super();
}
/**
 * Constructs a new {@link JCRYPTOException} with the specified error code.
 * @param errCode The error code value.
 * @see JCRYPTOException
 */
public MessageFormatException(
    int errCode
) {
    // Each constructor only forwards to the matching superclass constructor, so the error code and
    // text behave exactly as in JCRYPTOException.
    super(errCode);
}
/**
 * Constructs a new {@link JCRYPTOException} with the specified error code
 * and error string.
 * @param errCode The error code value.
 * @param errStr The error string used to identify the error in detail.
 * @see JCRYPTOException
 */
public MessageFormatException(
    int    errCode,
    String errStr
) {
    super(errCode,errStr);
}
/**
 * Constructs a new {@link JCRYPTOException} with the specified error code,
 * error string, and root cause {@link Throwable} exception.
 * @param errCode The error code value.
 * @param errStr The error string used to identify the error in detail.
 * @param cause The causal {@link Throwable}.
 * @see JCRYPTOException
 */
public MessageFormatException(
    int       errCode,
    String    errStr,
    Throwable cause
) {
    super(errCode,errStr,cause);
}
/**
 * Constructs a new {@link JCRYPTOException} with the specified error code
 * and root cause {@link Throwable} exception.
 * @param errCode The error code value.
 * @param cause The causal {@link Throwable}.
 * @see JCRYPTOException
 */
public MessageFormatException(
    int errCode,
    Throwable cause
) {
    super(errCode,cause);
}
/**
 * Constructs a new {@link JCRYPTOException} with the specified detail string.
 * @param msg The error string used to identify the exception in detail.
 * @see JCRYPTOException
 */
public MessageFormatException(
    String msg
) {
    super(msg);
}
/**
 * Constructs a new {@link JCRYPTOException} with the specified detail
 * string and root cause {@link Throwable} exception.
 * @param msg The error string used to identify the exception in detail.
 * @param cause The causal {@link Throwable}.
 * @see JCRYPTOException
 */
public MessageFormatException(
    String    msg,
    Throwable cause
) {
    super(msg,cause);
}
/**
 * Constructs a new {@link JCRYPTOException} with the specified root cause
 * {@link Throwable} exception.
 * @param cause The causal {@link Throwable}.
 * @see JCRYPTOException
 */
public MessageFormatException(
    Throwable cause
) {
    // With only a cause, any detail message comes from JCRYPTOException's handling of that cause.
    super(cause);
}
}
