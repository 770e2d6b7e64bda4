package com.elvinex.jcrypto.provider.crypto.keygen;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;

/**
 * Converts between RC4 secret keys and SecretKeySpec by rewrapping the raw encoded key bytes.
 */
public class JCRYPTO_RC4KeyFactory extends SecretKeyFactorySpi {

	/**
	 * Returns a SecretKey object from the provided key specification 
	 *  (key material)
	 * @param keySpec 	The SecretKeySpec
	 * @throws	InvalidKeySpecException if the given key specification
	 *	is inappropriate for this secret-key factory to produce a 
	 *	secret key.
	 */

	protected SecretKey engineGenerateSecret(KeySpec keySpec)
	throws InvalidKeySpecException {
		if (keySpec instanceof SecretKeySpec) {
			SecretKeySpec keySpecificatin = (SecretKeySpec)keySpec;
			// Any SecretKeySpec is accepted whatever algorithm it names; its bytes are relabelled
			// as "RC4".
			return new SecretKeySpec(keySpecificatin.getEncoded(), "RC4");
		} else {
			throw new InvalidKeySpecException("Invalid KeySpec");
		}
	}

	/**
	 * Returns a specification (key material) of the given key object.
	 * @param key			the key
	 * @param keySpecClass 	the requested key specification class
	 * @throws	InvalidKeySpecException if the given key is not an
	 *	RC4 key.
	 */
	protected KeySpec engineGetKeySpec(SecretKey key, Class keySpecClass) 
	throws InvalidKeySpecException {
		// keySpecClass is never consulted, so an RC4 key always yields a SecretKeySpec. The
		// algorithm name must match "RC4" exactly, case included.
		if ("RC4".equals(key.getAlgorithm())) {
			return new SecretKeySpec(key.getEncoded(), key.getAlgorithm());
		} else {
			throw new InvalidKeySpecException("Invalid KeySpec");
		}
	}

	/**
	 * Key translation is not implemented by this factory.
	 * @param key	the key whose provider is unknown or untrusted.
	 * @throws	InvalidKeyException always.
	 */
	protected SecretKey engineTranslateKey(SecretKey key)
	throws InvalidKeyException {
		throw new InvalidKeyException("not implemented");
	}

} // end of class JCRYPTO_RC4KeyFactory
