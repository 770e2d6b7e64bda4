/*
 * Generates Diffie-Hellman domain parameters. One of the engineInit methods stores the prime size
 * in bits, the random source and, for the spec form, an exponent size l. engineGenerateParameters
 * then builds a prime of that size and a random base, converts both from mpa_num to BigInteger,
 * and returns them in the provider's DH AlgorithmParameters.
 */
package com.elvinex.jcrypto.provider.crypto.parameters;

import com.elvinex.jcrypto.mpa.Prime;
import com.elvinex.jcrypto.mpa.mpa_num;

import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.DHGenParameterSpec;
import javax.crypto.spec.DHParameterSpec;

/**
 * This class implements support for diffie-hellman parameter generation in the algorithm managed by the JCRYPTO Provider.
 *
 *
 */
public class JCRYPTO_DHParameterGenerator extends AlgorithmParameterGeneratorSpi {

  private int size;
  /**
   * 0 means no exponent size; only the spec-based engineInit sets this field.
   */
  private int l = 0;
  private SecureRandom random;
  
  protected AlgorithmParameters engineGenerateParameters()  {
    
    mpa_num prime;
    int size2;
    try {       
      // We use a minimum length of 16 bits for the prime
      if (size<16) size = 16;
      
      prime = Prime.generatePrime(size,random);
      // The base gets size/16 bytes, one eighth of the prime's bit length: a 1024-bit prime gives
      // 64 random bytes, a 512-bit base, and the clamped minimum of 16 gives one byte.
      size2 = (size >>> 4);
      byte[] bBase = new byte[size2];
      // Generate the base.
      random.nextBytes(bBase);
      mpa_num base = new mpa_num(bBase);
      
      AlgorithmParameters DHParams =
                    AlgorithmParameters.getInstance("DH","JCRYPTO");
      // A nonzero l is carried as the private value length; otherwise the two-argument spec leaves
      // it unset.
      if (l!=0) DHParams.init(new DHParameterSpec(mpa_num.convertToBigInteger(prime),mpa_num.convertToBigInteger(base),l));
      else      DHParams.init(new DHParameterSpec(mpa_num.convertToBigInteger(prime),mpa_num.convertToBigInteger(base)));
      
      return DHParams;
    } catch (Exception e) {
      // Failures, including the missing random of an uninitialised generator, reach the caller as
      // a ProviderException.
      throw new ProviderException(e.getMessage(), e);
    }
  }

  protected void engineInit(int size,SecureRandom random) {
    this.size = size;
    this.random = random;
  }
  
  protected void engineInit(AlgorithmParameterSpec genSpec, 
                            SecureRandom random) 
                throws InvalidAlgorithmParameterException {
    if ( genSpec instanceof DHGenParameterSpec ) {
      this.size = ((DHGenParameterSpec)genSpec).getPrimeSize();
      this.l = ((DHGenParameterSpec)genSpec).getExponentSize();
      this.random = random;
    } else {
      throw new InvalidAlgorithmParameterException("JCRYPTO_DHParameterGenerator::engineInit(AlgorithmParameterSpec, SecureRandom) - only DHGenParameterSpec of type DHParameterSpec are supported.");
    }
  }
}
