package com.elvinex.jpkiplus.pkidevice;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.security.GeneralSecurityException;

/**
* A general exception for PKIDevices. This exception shows a string
* and any internal error encountered
*@see Exception
*/
public class PKIDeviceException extends GeneralSecurityException {
  /**
   * 0 means no error code was given; constructors that take only a message leave it at 0.
   */
  private int error = 0;
  /**Error Constant which refers to a file that was not found*/
  public static final int eFileNotFound = 404;
  /**Error Constant which refers to no Callback being supplied*/
  public static final int eNoCallbackSupplied = 1000;
  /**
   * Held separately rather than passed to the superclass, so the standard getCause does not see
   * it; getThrowable and the printStackTrace and toString overrides expose it.
   */
  private Throwable nested;

  /**
  * Constructs an exception with an empty error string
  */
  public PKIDeviceException() {
  }


  /**
  * Constructs an exception with an error number and empty string
  */
  public PKIDeviceException(int error) {
    this.error = error;
  }


  /**
  * Constructs an exception with an error number and empty string
  * and the nested throwable causing the exception
  */
  public PKIDeviceException(int error, Throwable nested) {
    this.error = error;
    this.nested = nested;
  }


  /**
  * inherit from parent constructor
  */
  public PKIDeviceException(String s) {
    super(s);
  }


  /**
  * Constructs an exception with an error number and string
  * @param s A String message
  * @param error An int which holds the error
  */
  public PKIDeviceException(String s, int error) {
    super(s);
    this.error = error;
  }

  public PKIDeviceException(String s, int error, Throwable what) {
    super(s);
    this.error = error;
    this.nested = what;
  }

  /**
  * Constructs an exception with an empty error number and string
  * but addes the nested throwable reference
  */
  public PKIDeviceException(String s, Throwable what) {
    super(s);
    this.nested = what;
  }

  /**
  * Returns the error code
  *
  *@return int A number representing the error
  */
  public int getError() {
    return error;
  }


  /**
  * Returns the internal throwable that caused the problem
  *
  *@return Throwable
  */
  public Throwable getThrowable() {
    return nested;
  }


  /**
  * If it has a nested exception, print it out
  */
  public void printStackTrace() {
    if (nested == null) {
      super.printStackTrace();
    }
    else {
      // The nested trace is printed in place of this exception's own trace, so only the outer
      // message is shown for this level.
      System.err.println( super.toString() + "; nested exception is:" );
      nested.printStackTrace();
    }
  }


  /**
  * If it has a nested exception, print it out
  *
  *@param s A PrintStream object
  */
  public void printStackTrace(PrintStream s) {
    if (nested == null) {
      super.printStackTrace(s);
    }
    else {
      s.println(super.toString() + "; nested exception is:");
      nested.printStackTrace(s);
    }
  }

  /**
  * If it has a nested exception, print it out
  *
  *@param w A PrintWriter object
  */
  public void printStackTrace(PrintWriter w) {
    if (nested == null) {
      super.printStackTrace(w);
    }
    else {
      w.println(super.toString() + "; nested exception is:");
      nested.printStackTrace(w);
    }
  }

  /**
  * Returns the string representation of the Exception
  *
  *@return String The string representation
  */
  public String toString() {
    if (nested == null) {
      return super.toString();
    }
    else {
      // Appends the nested throwable's own toString, so a chain of PKIDeviceExceptions shows every
      // level on one line.
      return super.toString() + "; nested exception is: " + nested;
    }
  }
}
