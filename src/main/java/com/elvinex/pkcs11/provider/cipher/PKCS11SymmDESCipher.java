package com.elvinex.pkcs11.provider.cipher;

/**
 * A straightforward PKCS#11 implementation
 * of DES (56-bit key length) Cipher
 */
public class PKCS11SymmDESCipher extends PKCS11SymmCipher {

	/**
	 * "DES" forms mechanism names such as CKM_DES_CBC or CKM_DES_CBC_PAD.
	 */
	public PKCS11SymmDESCipher() throws InstantiationException {
		super("DES");
	}
}
