package com.elvinex.jcrypto.provider.crypto.keygen;

import com.elvinex.jcrypto.provider.JCEAuthenticator;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * The class is responsible to generate keys for required algorithm as per
 * security policy
 */

public class JCRYPTO_RC4KeyGenerator
    extends JCRYPTOKeyGenerator {


  /**
   * Default key length in bytes (16 bytes = 128 bits); strength is a byte count.
   */
  private static final int RC4_KEY_SIZE = 16;

	/**
	 * public constructor of required algorithm type for key-generation
	 */
  public JCRYPTO_RC4KeyGenerator() {
    super("RC4");
    // The integrity check runs on every construction, before the default strength is set.
    JCEAuthenticator.AuthenticateJCEAndTestSelfIntegrity(getClass());
    strength = RC4_KEY_SIZE; // 128 bits
  }

  /**
   * Initialises the generator with the given key size and
   * random-number generator (RNG). The key size is converted from
   * bits to bytes.
   *
   * @param keysize the keysize, specified in number of bits.
   * @param rand the random-number generator (RNG); if null, the current one is kept
   *
   * @exception InvalidParameterException if the <code>keysize</code> is
   * less than zero or greater than 256 bits.
   */

  protected void engineInit(int keysize, SecureRandom rand) {
    if (rand != null) {
      this.rand = rand;
    }
    if (keysize >= 0 && keysize <= 256) {
      // Truncating division: 40 bits give 5 bytes, 256 give 32, and any value from 0 to 7 gives 0
      // bytes.
      strength = keysize / 8;
    }
    else {
      throw new
          InvalidParameterException(
              "KeySize must not be less than zero and greater than 256 bits");
    }
  }

  /**
   * Initialises the generator with the given random-number generator
   * and the default key size.
   */

  protected void engineInit(SecureRandom rand) {
    if (rand != null) {
      this.rand = rand;
    }
    // Always restores the 128-bit default, discarding a size set by an earlier engineInit(int,
    // SecureRandom).
    strength = RC4_KEY_SIZE; // 16 bytes = 128 bits
  }

  /**
   * Initialisation with an <code>AlgorithmParameterSpec</code> is not
   * supported by this generator.
   *
   * @param spec the parameter set used to generate the keys.
   * @param rand the random-number generator (RNG)
   *
   * @exception InvalidAlgorithmParameterException always
   */
  protected void engineInit(AlgorithmParameterSpec spec,
                            SecureRandom rand) throws
      InvalidAlgorithmParameterException {
    throw new InvalidAlgorithmParameterException(
        "JCRYPTO_RC4KeyGenerator::engineInit(AlgorithmParameterSpec , SecureRandom) - this method is not supported in this class.");
  }

} // END OF CLASS JCRYPTO_RC4KeyGenerator
