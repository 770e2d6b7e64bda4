/*
 * Wraps a PKCS#11 DES key object as a JCA SecretKey that holds only the object handle, so
 * getEncoded returns null. delete destroys the device object through the session currently set on
 * the provider registered as JCRYPTO_PKCS11.
 */
package com.elvinex.pkcs11.provider;

import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Objects.ckDESKey;
import com.elvinex.jcryptoki.Objects.ckObject;
import com.elvinex.jcryptoki.ckSession;
import com.elvinex.pkcs11.exception.PKCS11Exception;

import java.security.Security;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;

public class PKCS11_SecretKeySpec implements KeySpec, SecretKey {

	ckDESKey key = null;
	/**
	 * The default is 1, and only 3 changes the reported algorithm; for example, variant 2 still
	 * reports DES.
	 */
	int variant = 1;

	public PKCS11_SecretKeySpec(ckDESKey key, int variant) {
		this(key);
		this.variant = variant;
	}
	public PKCS11_SecretKeySpec(ckDESKey key) {
		this.key = key;
	}

	public void delete() throws PKCS11Exception {
		ckSession session = null;

		try {
			JCRYPTO_PKCS11 provider = (JCRYPTO_PKCS11) Security.getProvider("JCRYPTO_PKCS11");
			session = provider.getCurrentSession().getckSession();
			ckObject k = (ckObject)key;
			k.setSession(session);
			try {
				k.destroy();
				// Cleared only after destroy succeeds, so a failed destroy leaves the handle in
				// place for a retry.
				key = null;
			} catch (ckException ex) {
				throw PKCS11Exception.getTypedException(ex);
			}
		} catch (NullPointerException n) {
			throw new PKCS11Exception("Failed to obtain session to delete key.");
		}
	}

	public String getAlgorithm () {
		return new StringBuffer("DES").append(variant==3?"3":"").toString();
	}

	public byte[] getEncoded () {
		return null;
	}

	public String getFormat () {
		return "RAW";
	}

	public ckDESKey getKey() {
		return key;
	}

	public String toString() {
		StringBuffer b = new StringBuffer("SecretKey {");
		b.append(getAlgorithm()).append("/").append(getFormat()).append("}");

		return b.toString();
	}

}
