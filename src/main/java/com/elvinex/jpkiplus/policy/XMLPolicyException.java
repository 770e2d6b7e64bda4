package com.elvinex.jpkiplus.policy;

/**
 * Thrown when an XML policy cannot be read, or lacks an element or value that is asked for.
 */

public class XMLPolicyException
    extends Exception
{

    /**
     * Constructor, with a message.
     *
     * @param message - String description of the error.
     */
    public XMLPolicyException(String message)
    {
        // For failures with no underlying exception, such as a missing child element.
        super(message);
    }

    /**
     * Constructor, with a message and the cause.
     *
     * @param message - String description of the error.
     * @param cause - the parser or number error behind it.
     */
    public XMLPolicyException(String message, Throwable cause)
    {
        // getCause() then returns the parser or NumberFormatException behind the failure.
        super(message, cause);
    }
}
