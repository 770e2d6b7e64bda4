package com.elvinex.jcryptoki.Exceptions;

import com.elvinex.pkcs11.exception.PKCS11Exception;

/**
 * ckException is thrown by the JCryptoki layer when a PKCS#11 call fails. It keeps
 * the CK_RV of the failed call as its error code; an exception built from a message
 * alone has error code 0.
 */
public class ckException extends Exception
{
	/**
	 * Stays 0 when the exception is built from a message alone.
	 */
	private int m_errorCode;

	/**
	 * @param msg Description of the error.
	 */
	public ckException(String msg)
	{
		super(msg);
	}

	/**
	 * The message is the CKR_ name of the code.
	 *
	 * @param code The CK_RV of the failed call.
	 */
	public ckException(int code)
	{
		this(code, getCKRMsg(code));
	}

	/**
	 * @param code The CK_RV of the failed call.
	 * @param msg  Description of the error.
	 */
	public ckException(int code, String msg)
	{
		super(msg);
		m_errorCode = code;
	}

	/**
	 * @return The CK_RV of the failed call, or 0 if there is none.
	 */
	public int getErrorCode()
	{
		return m_errorCode;
	}

	/**
	 * @return The message, followed by the CKR_ name of the error code when there is
	 * 		   a code and the message is not that name already.
	 */
	public String getErrorMsg()
	{
		String name = getCKRMsg(m_errorCode);
		// A code of 0 adds nothing, and a message that already is the name (as ckException(int)
		// makes it) is not repeated. For example, "Login failed" with a code gives "Login failed
		// (<name>)".
		if (m_errorCode == 0 || name.equals(getMessage()))
			return getMessage();
		return getMessage() + " (" + name + ")";
	}

	/**
	 * @param code A CK_RV value.
	 * @return The CKR_ name PKCS#11 gives the value, or "UNDEFINED".
	 */
	public static String getCKRMsg(int code)
	{
		return PKCS11Exception.convert(code);
	}
}
