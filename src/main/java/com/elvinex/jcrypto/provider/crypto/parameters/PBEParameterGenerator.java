package com.elvinex.jcrypto.provider.crypto.parameters;

import com.elvinex.jcrypto.pkcs.PassPhraseProtect;
import com.elvinex.jcrypto.prng.prng;

import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.PBEParameterSpec;

/**
 * This class generates password-based encryption parameters: a random salt of
 * PassPhraseProtect.SALT_SIZE bytes, the length PKCS#5 v1.5 needs, and a fixed iteration count.
 */
public class PBEParameterGenerator extends AlgorithmParameterGeneratorSpi {

  /**
   * The iteration count of generated parameters, PassPhraseProtect's default.
   */
  public static final int ITERATION_COUNT = 1000;

  /**
   * Used until engineInit supplies a non-null random.
   */
  private SecureRandom random = prng.DefaultRandom;

  protected AlgorithmParameters engineGenerateParameters() {
    try {
      byte[] salt = new byte[PassPhraseProtect.SALT_SIZE];
      random.nextBytes(salt);
      // Resolved by provider name, so it fails unless the "JCRYPTO" provider is installed. Every
      // failure here becomes ProviderException.
      AlgorithmParameters pbeParams = AlgorithmParameters.getInstance("PBE", "JCRYPTO");
      pbeParams.init(new PBEParameterSpec(salt, ITERATION_COUNT));
      return pbeParams;
    } catch (Exception e) {
      throw new ProviderException(e);
    }
  }

  /**
   * The size is not used: the salt length is fixed.
   */
  protected void engineInit(int size, SecureRandom random) {
    // A null random keeps the current source.
    if (random != null) {
      this.random = random;
    }
  }

  protected void engineInit(AlgorithmParameterSpec genSpec, SecureRandom random)
    throws InvalidAlgorithmParameterException {
    throw new InvalidAlgorithmParameterException("PBEParameterGenerator::engineInit(AlgorithmParameterSpec, SecureRandom) - this method is not supported in this class.");
  }
}
