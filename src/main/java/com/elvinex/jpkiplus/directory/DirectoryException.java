package com.elvinex.jpkiplus.directory;

/**
 * Thrown when an LDAP directory cannot be reached, refuses an operation or reports an error.
 */
public class DirectoryException extends Exception {

    /**
     * Constructor, with a message.
     *
     * @param message - String description of the error.
     */
    public DirectoryException(String message) {
	// No cause is set, so getCause() returns null unless initCause is called.
	super(message);
    }

    /**
     * Constructor, with a message and the exception that caused it.
     *
     * @param message - String description of the error.
     * @param cause - the exception that caused the error, e.g. a NamingException.
     */
    public DirectoryException(String message, Throwable cause) {
	// The cause is kept for getCause().
	super(message, cause);
    }
}
