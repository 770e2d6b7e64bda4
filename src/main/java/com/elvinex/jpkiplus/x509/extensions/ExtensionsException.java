package com.elvinex.jpkiplus.x509.extensions;

import com.elvinex.jcrypto.asn1.ASN1Exception;

/**
 * This class defines the exceptions thrown by the sub-classes, wrapping
 * other exceptions thrown in the case of an error.
 *
 */

public class ExtensionsException
    extends ASN1Exception
{

    /**
     * Constructor, empty
     */
    public ExtensionsException()
    {
        super();
    }



    /**
     * Constructor, with a message.
     *
     * @param message - String description of the error.
     */
    public ExtensionsException(String message)
    {
        super(message);
    }



    /**
     * Constructor, including another excpetion.
     *
     * @param message - String description of the error.
     * @param e - Throwable, another exception/error that will be wrapped.
     */
    public ExtensionsException(String message, Throwable e)
    {
        super(message, e);
    }


    /**
     * Constructor, including another exception.
     *
     * @param e - Throwable, another exception/error that will be wrapped.
     */
    public ExtensionsException(Throwable e)
    {
          super(e);
          // Only this constructor records the cause for getThrowable(). Extension.fromASN1Object
          // relies on it to spot wrapped RuntimeExceptions.
          this.throwable = e;
    }// end constructor

    /**
     * Returns the contained exception if it was set by the Throwable-only
     * constructor, null otherwise.
     * @return the contained exception if it exists, null otherwise.
     */
    public Throwable getThrowable()
    {
        // Returns null for exceptions built with the empty, message-only or (message, cause)
        // constructors.
        return this.throwable;
    }

    // The wrapped exception
    Throwable throwable;
} // end class ExtensionsException
