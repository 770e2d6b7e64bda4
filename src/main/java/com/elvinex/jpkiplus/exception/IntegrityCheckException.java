package com.elvinex.jpkiplus.exception;

/**
 * Thrown when protected data fails its integrity check.
 */

public class IntegrityCheckException
    extends Exception
{

    /**
     * Constructor, with a message.
     *
     * @param message - String description of the error.
     */
    public IntegrityCheckException(String message)
    {
        // No cause is set, so getCause() returns null unless initCause is called.
        super(message);
    }
}
