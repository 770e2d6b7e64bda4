package com.elvinex.pkcs11.provider.cipher;

/**
 * Straightforward PKCS#11 implementation
 * of Triple-DES Cipher
 */
public class PKCS11SymmDES3Cipher extends PKCS11SymmCipher {

	/**
	 * "DES3" forms mechanism names such as CKM_DES3_CBC or CKM_DES3_CBC_PAD.
	 */
	public PKCS11SymmDES3Cipher() throws InstantiationException {
		super("DES3");
	}
}
