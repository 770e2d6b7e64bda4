package com.elvinex.jcrypto.provider.crypto.keygen;

import com.elvinex.jcrypto.provider.JCEAuthenticator;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * The class is responsible to generate keys of support algorithms for rc2
 *
 */

public class JCRYPTO_RC2KeyGenerator extends JCRYPTOKeyGenerator {

	/**
	 * Default key length held in bytes, not bits; strength is always a byte count.
	 */
	private static final int	RC2_KEY_SIZE = 16;

	/**
	 * public constructor of required algorithm type for key-generation
	 * 
	 */
		public JCRYPTO_RC2KeyGenerator() {
				super("RC2");

				// The integrity check runs on every construction, before the default strength is
				// set.
				JCEAuthenticator.AuthenticateJCEAndTestSelfIntegrity(getClass());

				strength = RC2_KEY_SIZE; // 128 bits
		}

    /**
     * Initialises the generator with the given key size and
     * random-number generator (RNG). The key size is converted from
     * bits to bytes.
	 *
     * @param keysize  the keysize, specified in number of bits.
     * @param rand  the random-number generator (RNG); if null, the current one is kept
     *
     * @exception InvalidParameterException if the <code>keysize</code> is
     * less than 8 or greater than 1024 bits.
     *
     */
		protected void engineInit(int keysize, SecureRandom rand) {
				if (rand != null) this.rand = rand;
				// Bits are divided by 8 with truncation: 8 gives 1 byte, 12 also gives 1 byte,
				// 1024 gives 128 bytes.
				if (keysize >= 8 && keysize <= 1024) strength = keysize / 8;
				else throw new InvalidParameterException("KeySize should be >= 8 and <= 1024 bit");
		}

		/**
		 * Always restores the 16-byte default, replacing any size set by an earlier
		 * engineInit(int, SecureRandom).
		 */
		protected void engineInit(SecureRandom rand) {
			if (rand != null) this.rand = rand;
				strength = RC2_KEY_SIZE; // 16 bytes = 128 bits
		}

    /**
     * Initialisation with an <code>AlgorithmParameterSpec</code> is not
     * supported by this generator.
     *
     * @param spec  the parameter set used to generate the keys.
     * @param random  the random-number generator (RNG)
		 *
		 * @exception InvalidAlgorithmParameterException	always
		 *
		 */
		protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) throws InvalidAlgorithmParameterException {
			throw new InvalidAlgorithmParameterException("JCRYPTO_RC2KeyGenerator::engineInit(AlgorithmParameterSpec , SecureRandom) - this method is not supported in this class.");
		}
}
