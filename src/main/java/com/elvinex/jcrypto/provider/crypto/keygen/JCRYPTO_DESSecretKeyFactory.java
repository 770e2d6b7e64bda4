/*
 * Converts between DES or Triple-DES key specs and SecretKeySpec keys for the JCA.
 * engineGenerateSecret copies the key bytes from a DESKeySpec or DESedeKeySpec into a
 * SecretKeySpec named "DES" or "DESede". engineGetKeySpec builds the requested spec class from the
 * key's encoded bytes. The two spec Class objects are looked up by name on first use and cached in
 * static fields shared by all instances.
 */
package com.elvinex.jcrypto.provider.crypto.keygen;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 *  JCA SecretKeyFactory SPI for generating and retrieving DES and TDES Keys.
 *
 */
public class JCRYPTO_DESSecretKeyFactory extends SecretKeyFactorySpi
{
    static Class desKeySpecClass;
    
    static Class desedeKeySpecClass;

    
    /**
     * Turns the checked ClassNotFoundException into an unchecked error, so the lookup can be used
     * inside the conditional expressions below.
     */
    static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e){
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
    
    /**
     * Generate a SecretKey from given key specs
     *
     */
    protected SecretKey engineGenerateSecret(KeySpec keySpec)
	    throws InvalidKeySpecException {
	if (keySpec instanceof DESKeySpec) {
		DESKeySpec desKeySpec = (DESKeySpec)keySpec;
		return new SecretKeySpec(desKeySpec.getKey(), "DES");
	}
	else if (keySpec instanceof DESedeKeySpec) {
		DESedeKeySpec desedeKeySpec = (DESedeKeySpec)keySpec;
		return new SecretKeySpec(desedeKeySpec.getKey(), "DESede");
	}
	else throw new InvalidKeySpecException("Unsupported KeySpec: " + keySpec.getClass());
    }

    /**
     * Returns keySpec of this SecretKey, as specified by keySpecClass argument,
     * specified by key argument.
     *
     */
    protected KeySpec engineGetKeySpec(SecretKey key,
				       Class keySpecClass
				       )
	    throws InvalidKeySpecException 
    {
	    try {
			// The comparison uses ==, so subclasses of the spec classes are rejected. The key's
			// algorithm is never checked, so a 24-byte DESede key asked for as a DESKeySpec yields
			// a spec holding only its first 8 bytes.
			if (keySpecClass == (desKeySpecClass != null ? desKeySpecClass
							 : (desKeySpecClass= classForName("javax.crypto.spec.DESKeySpec"))))
				return new DESKeySpec(key.getEncoded());
			else if (keySpecClass == (desedeKeySpecClass != null ? desedeKeySpecClass
						  : (desedeKeySpecClass= classForName("javax.crypto.spec.DESedeKeySpec"))))
				return new DESedeKeySpec(key.getEncoded());
			else throw new InvalidKeySpecException("Unsupported KeySpec: " + keySpecClass);
	    }
		catch(InvalidKeyException e) {
			// DESKeySpec needs at least 8 key bytes and DESedeKeySpec at least 24. A 16-byte key
			// requested as a DESedeKeySpec fails here.
			throw new InvalidKeySpecException("Incompatible KeySpec: " + 
							  keySpecClass + ", " + e.getMessage());
	    }
    }

    /**
     * Key translation is not implemented; always returns null.
     *
     */
    protected SecretKey engineTranslateKey(SecretKey key)
	      throws InvalidKeyException {
		
	    return null;
    }
}
