/*
 * Gets the BBS SecureRandom of the JCRYPTO provider after JCryptoInit.init and checks that
 * separate unseeded instances differ, that equal seeds give equal output, and that BBS is what a
 * plain new SecureRandom() uses.
 */
package com.elvinex.jcrypto.prng;

import static org.junit.jupiter.api.Assertions.*;

import java.security.SecureRandom;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.elvinex.jcrypto.JCryptoInit;

/** The BBS generator through the JCA, as the provider registers it. */
class BBSTest
{
   @Test
   void twoInstancesGiveDifferentBytesAndBbsIsTheDefault() throws Exception
   {
      JCryptoInit.init();
      byte[] a = new byte[32], b = new byte[32];
      SecureRandom.getInstance("BBS", "JCRYPTO").nextBytes(a);
      SecureRandom.getInstance("BBS", "JCRYPTO").nextBytes(b);
      // Two unseeded instances must not give the same 32 bytes, nor all zeros.
      assertFalse(Arrays.equals(a, b));
      assertFalse(Arrays.equals(new byte[32], a));
      assertEquals("BBS", new SecureRandom().getAlgorithm());
      assertEquals("JCRYPTO", prng.getDefaultPRNG().getProvider().getName());
   }

   @Test
   void theSameSeedGivesTheSameBytes() throws Exception
   {
      JCryptoInit.init();
      SecureRandom r1 = SecureRandom.getInstance("BBS", "JCRYPTO");
      SecureRandom r2 = SecureRandom.getInstance("BBS", "JCRYPTO");
      r1.setSeed(new byte[] { 1, 2, 3 });
      r2.setSeed(new byte[] { 1, 2, 3 });
      byte[] a = new byte[20], b = new byte[20];
      r1.nextBytes(a);
      r2.nextBytes(b);
      // Same seed, same first 20 bytes; the next call continues from the advanced state and must
      // differ.
      assertArrayEquals(a, b);
      r1.nextBytes(a);
      assertFalse(Arrays.equals(a, b));
   }
}
