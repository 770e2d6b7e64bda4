/*
 * Adds RSA public-key attributes through PKCS11Template.add. Flags are stored as Boolean, the
 * modulus size as Integer and the exponent as the given byte array. Each replaces any earlier
 * value of its CKA_ code.
 */
package com.elvinex.pkcs11.util;

/**
 * The attributes of an RSA public key on the token.
 */
public class PKCS11RSAPublicKeyTemplate extends PKCS11Template
{
	public PKCS11RSAPublicKeyTemplate()
	{
	}

	public void addEncrypt(boolean value)
	{
		add(CKA_ENCRYPT, new Boolean(value));
	}

	public void addModulusBits(int bits)
	{
		add(CKA_MODULUS_BITS, new Integer(bits));
	}

	public void addPublicExponent(byte[] exponent)
	{
		add(CKA_PUBLIC_EXPONENT, exponent);
	}

	public void addVerify(boolean value)
	{
		add(CKA_VERIFY, new Boolean(value));
	}

	public void addWrap(boolean value)
	{
		add(CKA_WRAP, new Boolean(value));
	}
}
