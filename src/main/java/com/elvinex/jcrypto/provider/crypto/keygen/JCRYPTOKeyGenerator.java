package com.elvinex.jcrypto.provider.crypto.keygen;

import com.elvinex.jcrypto.prng.prng;

import java.security.SecureRandom;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 *  Base KeyGenerator class for all algorithms.
 *  
 */

public abstract class JCRYPTOKeyGenerator extends KeyGeneratorSpi
{
    /** Algorithm */
    private String algorithm;

    /** SecureRandom */
    protected SecureRandom rand = prng.DefaultRandom;

    /** Length of the desired key */
    protected int strength;

    /**
     * Subclasses set strength, a byte count that starts at 0. rand starts as prng.DefaultRandom
     * until engineInit supplies another source.
     */
    protected JCRYPTOKeyGenerator(String alg) {
	algorithm       = alg;
    }

    /**
     *  Generate a entirely random key
     */

    protected SecretKey engineGenerateKey() {
	// strength is in bytes, so a strength of 16 gives a 128-bit key.
	byte[]  secret  = new byte[strength];

	rand.nextBytes(secret);

	try {
		return new SecretKeySpec(secret, algorithm);
	}
	catch (Exception e) {
		System.out.println("Unthrowable - "+e.getMessage());
		return null;
	}
    }

    /**
     *  Initialize the SecureRandom
     *  params:
     *      SecureRandom random
     */

    protected void engineInit(SecureRandom random) {
	// Passes a key size of 0. Subclasses whose engineInit(int, SecureRandom) rejects 0 override
	// this method, as the Blowfish, DES and DESede generators do.
	engineInit(0, random);
    }
}
