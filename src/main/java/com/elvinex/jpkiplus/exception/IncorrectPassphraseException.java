package com.elvinex.jpkiplus.exception;

/**
 * Thrown when a passphrase does not open the protected data.
 */

public class IncorrectPassphraseException
    extends Exception
{

    /**
     * Constructor, with a message and the exception that caused it.
     *
     * @param message - String description of the error.
     * @param cause - the exception that caused the error.
     */
    public IncorrectPassphraseException(String message, Throwable cause)
    {
        // This is the only constructor, so every instance is built with a cause argument, which
        // may be null.
        super(message, cause);
    }
}
