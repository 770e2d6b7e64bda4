package com.elvinex.pkcs11.util;

import java.io.Serializable;

/**
 * The value of one attribute of a PKCS11Template: a Boolean, Integer, String or byte[].
 * PKCS11Utils reads it back in the type the caller expects.
 */
public class PKCS11Attribute implements Serializable
{
	private Object value;

	/**
	 * Package-private: only the templates here create values, and only PKCS11Utils reads them.
	 */
	PKCS11Attribute(Object value)
	{
		this.value = value;
	}

	Object getValue()
	{
		return value;
	}
}
