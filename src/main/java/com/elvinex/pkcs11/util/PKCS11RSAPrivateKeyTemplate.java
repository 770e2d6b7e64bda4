/*
 * Adds the RSA private-key usage flags to PKCS11Template's attribute table. Each method stores a
 * Boolean under its CKA_ code through add, so a later call for the same flag replaces the earlier
 * value.
 */
package com.elvinex.pkcs11.util;

/**
 * The attributes of an RSA private key on the token.
 */
public class PKCS11RSAPrivateKeyTemplate extends PKCS11Template
{
	public PKCS11RSAPrivateKeyTemplate()
	{
	}

	public void addDecrypt(boolean value)
	{
		add(CKA_DECRYPT, new Boolean(value));
	}

	public void addExtractable(boolean value)
	{
		add(CKA_EXTRACTABLE, new Boolean(value));
	}

	public void addSensitive(boolean value)
	{
		add(CKA_SENSITIVE, new Boolean(value));
	}

	public void addSign(boolean value)
	{
		add(CKA_SIGN, new Boolean(value));
	}

	public void addUnwrap(boolean value)
	{
		add(CKA_UNWRAP, new Boolean(value));
	}
}
