package com.elvinex.jpkiplus.pkiservices;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.security.GeneralSecurityException;

/**
 * Keeps its own nested cause, separate from the standard cause chain, so getCause() does not
 * return it.
 */
public class PKIServicesException extends GeneralSecurityException {
    /**
     * Create a <code>PKIServicesException</code> with no detailed message.
     */
    public PKIServicesException() {
    }

    /**
     * Create a <code>PKIServicesException</code> with the 
     * specified detail message.
     * @param msg The detailed message.
     */
    public PKIServicesException(String msg) {
	super(msg);
    }

    /**
     * Create a <code>PKIServicesException</code> with a
     * <code>Throwable</code> that can be
     * embedded in the <code>PKIServicesException</code>
     * object. 
     * @param msg The detailed message.
     * @param t the embedded <code>Throwable</code>
     */
    public PKIServicesException(String msg, Throwable t) {
	// The cause goes only into nestedThrowable; the message passed up is just msg.
	super(msg);
	nestedThrowable = t;
    }

    /**
     * Returns the embedded <code>Throwable</code> if it exists.
     * Otherwise it returns null.
     * @return the embedded <code>Throwable</code>
     */
    public Throwable getThrowable() {
	return nestedThrowable;
    }



    public void printStackTrace() {
	if (nestedThrowable == null)
	    super.printStackTrace();
	else {
	    // Prints this exception's summary and then the nested trace in place of this exception's
	    // own trace.
	    System.err.println(super.toString() + "; nested exception is:");
	    nestedThrowable.printStackTrace();
	}
    }

    public void printStackTrace(PrintStream s) {
	if (nestedThrowable == null)
	    super.printStackTrace(s);
	else {
	    s.println(super.toString() + "; nested exception is:");
	    nestedThrowable.printStackTrace(s);
	}
    }

    public void printStackTrace(PrintWriter w) {
	if (nestedThrowable == null)
	    super.printStackTrace(w);
	else {
	    w.println(super.toString() + "; nested exception is:");
	    nestedThrowable.printStackTrace(w);
	}
    }

    /**
     * Adds the nested throwable's text so that logs which only call toString still show the
     * underlying error.
     */
    public String toString() {
	if (nestedThrowable == null)
	    return super.toString();
	else {
	    return super.toString() + "; nested exception is: " +
		nestedThrowable;
	}
    }

    private Throwable nestedThrowable;
}
