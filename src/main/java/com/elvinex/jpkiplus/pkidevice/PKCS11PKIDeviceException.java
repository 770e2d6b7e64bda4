/*
 * Wraps failures from a PKCS#11 device in the library's device exception type. Each constructor
 * only forwards its reason text, error code and enclosed cause to the matching PKIDeviceException
 * constructor and adds no behaviour of its own.
 */
package com.elvinex.jpkiplus.pkidevice;

import com.elvinex.pkcs11.exception.PKCS11Exception;

public class PKCS11PKIDeviceException extends PKIDeviceException
{
	private PKCS11Exception pkcs11Exception;

	public PKCS11PKIDeviceException()
	{
		super();
	}

	public PKCS11PKIDeviceException (int errorCode) {
		super (errorCode);
	}

	public PKCS11PKIDeviceException (int errorCode, Throwable encap) {
		super (errorCode, encap);
	}

	public PKCS11PKIDeviceException(String reason)
	{
		super(reason);
	}

	public PKCS11PKIDeviceException (String reason, int errorCode) {
		super (reason, errorCode);
	}

	public PKCS11PKIDeviceException (String reason,
		int errorCode,
		Throwable encap) {
		super (reason, errorCode, encap);
	}

	public PKCS11PKIDeviceException(String reason, Throwable encap)
	{
		super(reason, encap);
	}

}
