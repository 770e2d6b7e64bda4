package com.elvinex.jcrypto.provider.crypto.keygen;

import com.elvinex.jcrypto.provider.JCEAuthenticator;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * AES/Rijndael key generator for JCRYPTO Engine
 *
 */
public class AESKeyGenerator extends JCRYPTOKeyGenerator {
	
	/**
	 * AES/Rijndael key default size 
	 */
	private static final int DEFAULT_KEY_SIZE = 256;
	
	/**
	 * Constructor for AES key generator 
	 * Sets the default algorithm to "AES"
	 * Sets the default key strength to DEFAULT_KEY_SIZE
	 */
	public AESKeyGenerator() {
		super("AES");
		JCEAuthenticator.AuthenticateJCEAndTestSelfIntegrity(this.getClass());
		// strength is a byte count, as engineInit stores it: 256 bits are 32 bytes.
		this.strength = DEFAULT_KEY_SIZE >> 3;
	}
	

	protected void engineInit(int keySize, SecureRandom random) {
		// A null random keeps whatever source the generator already holds.
		if (random != null) {
			this.rand = random;
		}
		
		// Any other size is rejected before the random source is changed back, so a bad call still
		// replaces rand when a non-null one is passed.
		if (keySize != 128 && keySize != 192 && keySize != 256) {
			throw new InvalidParameterException("Key strength must be among 128, 192 and 256.");
		}
		// The value is stored in bytes, not bits: 128 becomes 16, 192 becomes 24, 256 becomes 32.
		this.strength = keySize >> 3;
	}

	protected void engineInit(SecureRandom random) {
		// Defaults to 256 bits, which is stored as 32 bytes.
		this.engineInit(DEFAULT_KEY_SIZE, random);
	}

	/**
	 * Parameter specs are never accepted; callers must give a key size or nothing.
	 */
	protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
		throw new InvalidAlgorithmParameterException("Unsupported.");
	}

}
