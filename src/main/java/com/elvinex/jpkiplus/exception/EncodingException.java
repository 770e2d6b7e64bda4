package com.elvinex.jpkiplus.exception;

/**
 * Thrown when data cannot be encoded or decoded in the expected format.
 */

public class EncodingException
    extends Exception
{

    /**
     * Constructor, with a message.
     *
     * @param message - String description of the error.
     */
    public EncodingException(String message)
    {
        // No cause is set, so getCause() returns null unless initCause is called.
        super(message);
    }

    /**
     * Constructor, with a message and the exception that caused it.
     *
     * @param message - String description of the error.
     * @param cause - the exception that caused the error.
     */
    public EncodingException(String message, Throwable cause)
    {
        // The cause is kept for getCause() and printed in the stack trace.
        super(message, cause);
    }
}
