/*
 * Marks key-provider failures that come from a PKCS#11 call. Several PKCS11KeyProvider methods
 * throw it with the caught PKCS11Exception as the cause, so callers can catch it apart from a
 * plain PKIProviderException. Each constructor passes its arguments straight to the parent
 * constructor.
 */
package com.elvinex.jpkiplus.pkidevice;

import com.elvinex.pkcs11.exception.PKCS11Exception;

public class PKCS11PKIProviderException extends PKIProviderException
{
	private PKCS11Exception pkcs11Exception;

	public PKCS11PKIProviderException()
	{
		super();
	}

	public PKCS11PKIProviderException (int errorCode) {
		super (errorCode);
	}

	public PKCS11PKIProviderException (int errorCode, Throwable encap) {
		super (errorCode, encap);
	}

	public PKCS11PKIProviderException(String reason)
	{
		super(reason);
	}

	public PKCS11PKIProviderException (String reason, int errorCode) {
		super (reason, errorCode);
	}

	public PKCS11PKIProviderException (String reason,
		int errorCode,
		Throwable encap) {
		super (reason, errorCode, encap);
	}

	public PKCS11PKIProviderException(String reason, Throwable encap)
	{
		super(reason, encap);
	}

}
