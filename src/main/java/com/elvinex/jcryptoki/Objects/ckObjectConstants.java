package com.elvinex.jcryptoki.Objects;

/**
	This interface defines the CKO_* constants.
	These constants correspond to object classes defined in PKCS#11.
*/

public interface ckObjectConstants
{
	  /** data object */
  public final static int CKO_DATA = 0;

	  /** certificate object */
  public final static int CKO_CERTIFICATE = 1;

	  /** public key object */
  public final static int CKO_PUBLIC_KEY = 2;

	  /** private key object */
  public final static int CKO_PRIVATE_KEY = 3;

	  /** secret key object */
  public final static int CKO_SECRET_KEY = 4;

	  /** unimplemented object class */
  public final static int CKO_VENDOR_DEFINED = 0x80000000;

		/** object class not specified (returned when objects are created) */
  public final static int CKO_UNDEFINED = -1;
}
