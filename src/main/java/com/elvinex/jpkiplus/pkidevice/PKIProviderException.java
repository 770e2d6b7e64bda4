/*
 * Marks failures of the key and data providers as PKIDeviceExceptions, so code catching those also
 * catches these. Each constructor hands its message, error code and nested cause straight to the
 * matching superclass constructor.
 */
package com.elvinex.jpkiplus.pkidevice;

/**
* A PKIDeviceException raised by the key and data providers of a device.
*/
public class PKIProviderException extends PKIDeviceException {

  public PKIProviderException() {
    super();
  }

  public PKIProviderException(int error) {
    super(error);
  }

  public PKIProviderException(int error, Throwable nested) {
    super(error, nested);
  }

  public PKIProviderException(String s) {
    super(s);
  }

  public PKIProviderException(String s, int error) {
    super(s, error);
  }

  public PKIProviderException(String s, int error, Throwable nested) {
    super(s, error, nested);
  }

  public PKIProviderException(String s, Throwable nested) {
    super(s, nested);
  }
}
