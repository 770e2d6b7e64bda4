package com.elvinex.jcrypto.provider.crypto.parameters;

import com.elvinex.jcrypto.mpa.Prime;
import com.elvinex.jcrypto.mpa.mpa_num;

import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;

/**
 * This class implements support for DSA parameter generation in the algorithm 
 * managed by the JCRYPTO Provider.
 *
 *
 */
public class JCRYPTO_DSAParameterGenerator 
  extends AlgorithmParameterGeneratorSpi {

  private int size;
  private SecureRandom random;
  
  public static final int DSA_LOWEST_STRENGTH  = 512;
  public static final int DSA_HIGHEST_STRENGTH = 2048;
  /**
   * The requested size is rounded up to a multiple of this before the range check.
   */
  public static final int DSA_STRENGTH_MULTIPLE = 64;
  public static final int QLENGTH = 160;
  
  protected AlgorithmParameters engineGenerateParameters()  {
    
    int size2;
    mpa_num p; // The prime "p".
    mpa_num q; // The prime "q".
    mpa_num g; // The generator of the subgroup of order q modulo p.
    mpa_num h;
    int tmp;
    try {       
      // Size has to be a multiple of 64.
      if ( ( tmp = (size%DSA_STRENGTH_MULTIPLE) )!=0 ) {
        size +=  (DSA_STRENGTH_MULTIPLE - tmp);
      }
      
      // Size has to be in the range 512 - 2048.
      if ( ( size < DSA_LOWEST_STRENGTH ) || 
           ( size > DSA_HIGHEST_STRENGTH) ) {
        throw new InvalidParameterException(
          "JCRYPTO_DSAParameterGenerator::engineGenerateParameters() - "+
          "InvalidParameterException - invalid modulus length "+size
        );
      }
      
      // q is a prime exactly QLENGTH bits long.
      g = new mpa_num(0);
      // Generation is repeated until q is exactly QLENGTH bits long.
      do {
        q = Prime.generatePrime(QLENGTH,random); 
      } while ( q.mpa_bits() != QLENGTH);
      
      // Random multiplier of q for building "p-1".
      byte[] pSeed = new byte[(size-QLENGTH) >>> 3];
      random.nextBytes(pSeed);
      
      p = mpa_num.mpa_mul(new mpa_num(pSeed),q);
      size2 = p.mpa_bits();
      // The product is scaled up by a power of two to reach size bits. For example, 1020 bits is
      // multiplied by 2^4.
      if ( size2 != size) 
        p = mpa_num.mpa_mul(p,new mpa_num( (int)Math.pow(2,(size-size2))));      
      // p has the form k*q + 1, so q divides p - 1. Adding q below keeps that true while searching
      // for a prime.
      p = mpa_num.mpa_add(p,mpa_num.MPA_ONE);
      
      // Now we must loop until p is found to be a prime.
      while ( ! Prime.isRabinPrime(p) ) {
        p = mpa_num.mpa_add(p,q);
      } 
      
      // Calculation of the value of g.
      h = new mpa_num(0);
      // The buffer is one byte shorter than p, so h < p. For example, size 1024 gives 127 bytes.
      byte hBuffer[] = new byte[(size >>> 3) - 1];
      do {
        random.nextBytes(hBuffer);
        h.mpa_make(hBuffer);
        // g = h^((p-1)/q) mod p. A new h is drawn only while g is below one.
        g = mpa_num.mpa_expm(h,
                          mpa_num.mpa_div(mpa_num.mpa_sub(p,mpa_num.MPA_ONE),q),
                          p);
      } while ( g.mpa_lessthan(mpa_num.MPA_ONE));
        
      // The parameters are formated in the DSAParameterSpec parameter class.  
      AlgorithmParameters dsaParams = 
        AlgorithmParameters.getInstance("DSA","JCRYPTO");
      dsaParams.init(new DSAParameterSpec(
        mpa_num.convertToBigInteger(p), 
        mpa_num.convertToBigInteger(q),
        mpa_num.convertToBigInteger(g)) );

      return dsaParams;
    } catch (InvalidParameterException e) {
      // A size outside the range, including the 0 of an uninitialised generator, is the caller's.
      throw e;
    } catch (Exception e) {
      // Other failures reach the caller as a ProviderException.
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
    // Only engineInit(int, SecureRandom) can configure this generator.
    throw new InvalidAlgorithmParameterException
      ("JCRYPTO_DSAParameterGenerator::engineInit(AlgorithmParameterSpec, "+
       "SecureRandom) - this method is is not supported in this class.");
  }
}
