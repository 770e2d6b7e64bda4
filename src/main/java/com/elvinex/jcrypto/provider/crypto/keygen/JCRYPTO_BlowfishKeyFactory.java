package com.elvinex.jcrypto.provider.crypto.keygen;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;

/**
 *  JCA SecretKeyFactory SPI for generating and retrieving Blowfish Keys.
 *
 */
public class JCRYPTO_BlowfishKeyFactory extends SecretKeyFactorySpi
{
    /**
     * Generate a SecretKey from given key specs
     *
     */
    protected SecretKey engineGenerateSecret(KeySpec keySpec)
	    throws InvalidKeySpecException {

	// Any SecretKeySpec is accepted whatever its algorithm name. Its bytes are relabelled as
	// Blowfish, and their length is not checked here.
	if (keySpec instanceof SecretKeySpec) {
		SecretKeySpec BlowfishKeySpec = (SecretKeySpec)keySpec;
		return new SecretKeySpec(BlowfishKeySpec.getEncoded(),"Blowfish");
	}
	throw new InvalidKeySpecException("Invalid KeySpec");
    }

    /**
     * Returns keySpec of this SecretKey, as specified by keySpecClass argument,
     * specified by key argument.
     *
     */
    protected KeySpec engineGetKeySpec(SecretKey key,
				       Class keySpecClass)
	    throws InvalidKeySpecException {
	// The algorithm name must match exactly and case-sensitively. keySpecClass plays no part, and
	// a SecretKeySpec is always returned.
	if (!"Blowfish".equals(key.getAlgorithm()))
		throw new InvalidKeySpecException("Invalid KeySpec");
	
	return (KeySpec)new SecretKeySpec(key.getEncoded(),key.getAlgorithm());
    }

    /**
     * Key translation is not implemented; always throws InvalidKeyException.
     *
     */
    protected SecretKey engineTranslateKey(SecretKey key)
	      throws InvalidKeyException {
	throw new InvalidKeyException("not implemented");
    }
}
