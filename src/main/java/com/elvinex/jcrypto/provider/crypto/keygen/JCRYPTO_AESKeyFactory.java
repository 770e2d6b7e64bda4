package com.elvinex.jcrypto.provider.crypto.keygen;

import com.elvinex.jcrypto.provider.spec.AESKeySpec;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;

/**
 *  JCA SecretKeyFactory SPI for generating and retrieving AES Keys.
 *
 */
public class JCRYPTO_AESKeyFactory extends SecretKeyFactorySpi
{    
    /**
     * Generate a SecretKey from given key specs
     *
     */
    protected SecretKey engineGenerateSecret(KeySpec keySpec)
	    throws InvalidKeySpecException {

	// Only AESKeySpec is accepted. A plain SecretKeySpec, or a spec for another algorithm, is
	// rejected.
	if (keySpec instanceof AESKeySpec) {
		AESKeySpec aesKeySpec = (AESKeySpec)keySpec;
		return new SecretKeySpec(aesKeySpec.getKey(), "AES");
	}
	else {
		throw new InvalidKeySpecException("Invalid KeySpec");
	}

    }

    /**
     * Returns keySpec of this SecretKey, as specified by keySpecClass argument,
     * specified by key argument.
     *
     */
    protected KeySpec engineGetKeySpec(SecretKey key,
				       Class keySpecClass)
	    throws InvalidKeySpecException 
    {
    	// Only the key's algorithm name is tested, and the match is case-sensitive. The result is
    	// an AESKeySpec whatever keySpecClass asks for.
    	if ("AES".equals(key.getAlgorithm())) {
			try {
				return new AESKeySpec(key.getEncoded(), key.getAlgorithm());
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			}    	
			return null;
    	}
        
        throw new InvalidKeySpecException("Invalid KeySpec");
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
