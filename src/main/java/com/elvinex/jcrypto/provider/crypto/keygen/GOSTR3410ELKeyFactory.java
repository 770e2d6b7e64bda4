package com.elvinex.jcrypto.provider.crypto.keygen;

import com.elvinex.jcrypto.provider.spec.GOSTR3410ELPublicKeySpec;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

/**
 *  JCA KeyFactory SPI for generating and retrieving GOST R3410 EL public keys.
 *
 */
public class GOSTR3410ELKeyFactory extends KeyFactorySpi
{
    private KeySpec keySpec         = null;
    
    /**
     * Cached Class for GOSTR3410ELPublicKeySpec, looked up on the first engineGetKeySpec call and
     * null until then.
     */
    static Class publicKeySpecClass;
    
    /**
     * ClassNotFoundException is checked and not declared by the callers, so it is rethrown as
     * NoClassDefFoundError.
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
     *  Generate a Private Key from given key specs
     */
    protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
        throw new InvalidKeySpecException("GOST_R3410EL Private Keys not suported");
    }

    /**
     *  Generate a Public Key from given key specs
     */
    protected PublicKey engineGeneratePublic(KeySpec keySpec)  throws InvalidKeySpecException {
		// Only the provider's own public spec is accepted. A null spec fails the test and then
		// throws NullPointerException when the message is built.
		if (keySpec instanceof GOSTR3410ELPublicKeySpec)
        {
            GOSTR3410ELPublicKeySpec RSAKeySpec = (GOSTR3410ELPublicKeySpec)keySpec;
            return new GOSTR3410ELPublicKeyImpl(RSAKeySpec.getKeyBytes());
        } 
        throw new InvalidKeySpecException("Expected instance of GOSTR3410ELPublicKeySpec, instead got "+keySpec.getClass());
    }

    /**
     *  Returns keySpec of this Key, as specified by keySpecClass argument,
     *  specified by key argument.
     */
    protected KeySpec engineGetKeySpec(Key key, Class keySpecClass)  throws InvalidKeySpecException {
        // Both must hold: the key is this provider's GOST public key, and exactly
        // GOSTR3410ELPublicKeySpec is requested (equals, so a subclass does not match).
        if (key instanceof GOSTR3410ELPublicKeyImpl && keySpecClass.equals(
			publicKeySpecClass != null ? publicKeySpecClass 
				: (publicKeySpecClass = classForName("com.elvinex.jcrypto.provider.spec.GOSTR3410ELPublicKeySpec"))))
        {
            return new GOSTR3410ELPublicKeySpec(key.getEncoded());
        }
        throw new InvalidKeySpecException("Expected GOSTR3410ELPublicKeyImpl for key and GOSTR3410ELPublicKeySpec for keyspec class");
    }

    /**
     *  Key translation is not supported; always throws InvalidKeyException.
     */
    protected Key engineTranslateKey(Key key)  throws InvalidKeyException {
        throw new InvalidKeyException("GOST_R3410EL key translation not suported");
    }
}
