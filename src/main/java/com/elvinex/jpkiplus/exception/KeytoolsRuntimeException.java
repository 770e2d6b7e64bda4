package com.elvinex.jpkiplus.exception;

/**
 * Unchecked exception for errors that callers are not expected to handle, such as an attempt to allocate too much memory while decoding.
 */

public class KeytoolsRuntimeException
    extends RuntimeException
{

    /**
     * Constructor, with a message.
     *
     * @param message - String description of the error.
     */
    public KeytoolsRuntimeException(String message)
    {
        // Unchecked, so methods may throw it without declaring it in a throws clause.
        super(message);
    }
}
