/*
 * Checks the provider's "PBE" AlgorithmParameters against SunJCE's encoding, and checks the salts
 * and count of its parameter generator. Each test calls JCryptoInit.init() itself, ahead of the
 * lookups by provider name.
 */
package com.elvinex.jcrypto.provider.crypto.parameters;

import static org.junit.jupiter.api.Assertions.*;

import com.elvinex.jcrypto.JCryptoInit;

import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.SecureRandom;

import javax.crypto.spec.PBEParameterSpec;

import org.junit.jupiter.api.Test;

/** AlgorithmParameters and AlgorithmParameterGenerator "PBE" through the provider. */
class PBEParametersTest
{
   @Test
   void parametersEncodeAsSunJCEAndDecodeBack() throws Exception
   {
      JCryptoInit.init();
      PBEParameterSpec spec = new PBEParameterSpec(new byte[] {9, 8, 7, 6, 5, 4, 3, 2}, 2048);
      AlgorithmParameters sun = AlgorithmParameters.getInstance("PBE", "SunJCE");
      sun.init(spec);
      AlgorithmParameters params = AlgorithmParameters.getInstance("PBE", "JCRYPTO");
      params.init(spec);
      // The same salt and count must encode to the same bytes as SunJCE's.
      assertArrayEquals(sun.getEncoded(), params.getEncoded());

      AlgorithmParameters decoded = AlgorithmParameters.getInstance("PBE", "JCRYPTO");
      // SunJCE's bytes decode back to the original salt and a count of 2048.
      decoded.init(sun.getEncoded());
      PBEParameterSpec back = decoded.getParameterSpec(PBEParameterSpec.class);
      assertArrayEquals(spec.getSalt(), back.getSalt());
      assertEquals(2048, back.getIterationCount());
   }

   @Test
   void generatorMakesARandomEightByteSaltAndTheDefaultCount() throws Exception
   {
      JCryptoInit.init();
      AlgorithmParameterGenerator generator = AlgorithmParameterGenerator.getInstance("PBE", "JCRYPTO");
      // A SUN SHA1PRNG supplies the generator's randomness.
      generator.init(64, SecureRandom.getInstance("SHA1PRNG", "SUN"));
      PBEParameterSpec first = generator.generateParameters().getParameterSpec(PBEParameterSpec.class);
      PBEParameterSpec second = generator.generateParameters().getParameterSpec(PBEParameterSpec.class);
      assertEquals(8, first.getSalt().length);
      // 1000 is the count the generator uses when none is given.
      assertEquals(1000, first.getIterationCount());
      // Two calls on one generator draw different salts.
      assertFalse(java.util.Arrays.equals(first.getSalt(), second.getSalt()));
   }
}
