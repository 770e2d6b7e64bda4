/*
 * Checks the JCRYPTO FIPS generators through SecureRandom; next seeds a fresh instance with XKEY,
 * so runs start from the same state. The X generator is compared with known output, a short
 * request with the head of a longer one, and the KR variant is checked for repeatability. Unseeded
 * instances and seed lengths out of range are covered too.
 */
package com.elvinex.jcrypto.prng;

import static org.junit.jupiter.api.Assertions.*;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HexFormat;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.elvinex.jcrypto.JCryptoInit;

/** SecureRandom FIPS-186-2-ChangeNotice-1-X / -KR through the provider. */
class FIPSRandomGeneratorTest
{
   /**
    * 20 bytes, the smallest seed length the generator accepts.
    */
   private static final byte[] XKEY = HexFormat.of().parseHex("bd029bbe7f51960bcf9edb2b61f06f0feb5a38b6");

   @BeforeAll
   static void install()
   {
      JCryptoInit.init();
   }

   private static byte[] next(String alg, int n) throws Exception
   {
      // A fresh instance per call, so repeated calls with one name give identical output.
      SecureRandom random = SecureRandom.getInstance(alg, "JCRYPTO");
      random.setSeed(XKEY);
      byte[] out = new byte[n];
      random.nextBytes(out);
      return out;
   }

   @Test
   void generatorsGiveTheFips186ExampleOutput() throws Exception
   {
      // FIPS 186-2 Change Notice 1, appendix 3.3: w0 and w1 for XKEY, XKEY updated as 1 + XKEY + w0
      assertEquals("2070b3223dba372fde1c0ffc7b2e3b498b260614"
            + "3c6c18bacb0f6c55babb13788e20d737a3275116", HexFormat.of().formatHex(next("FIPS", 40)));
      // a request that is not a multiple of 20 takes only the head of its last block
      assertArrayEquals(Arrays.copyOf(next("FIPS-186-2-ChangeNotice-1-X", 60), 45),
            next("FIPS-186-2-ChangeNotice-1-X", 45));
      byte[] kr = next("FIPS-186-2-ChangeNotice-1-KR", 40);
      assertArrayEquals(kr, next("FIPS-186-2-ChangeNotice-1-KR", 40));
      // Same seed, different output under the KR name.
      assertFalse(Arrays.equals(kr, next("FIPS", 40)));
   }

   @Test
   void anUnseededGeneratorSeedsItselfFromTheDefaultRandom() throws Exception
   {
      byte[] a = new byte[30];
      byte[] b = new byte[30];
      SecureRandom.getInstance("FIPS-186-2-ChangeNotice-1-KR", "JCRYPTO").nextBytes(a);
      SecureRandom.getInstance("FIPS-186-2-ChangeNotice-1-KR", "JCRYPTO").nextBytes(b);
      // Without setSeed each instance seeds itself, so two must differ.
      assertFalse(Arrays.equals(a, b));
   }

   @Test
   void seedOutsideTwentyToSixtyFourBytesIsRejected() throws Exception
   {
      SecureRandom random = SecureRandom.getInstance("FIPS", "JCRYPTO");
      // 19 and 65 lie one byte outside the accepted 20 to 64 on each side.
      assertThrows(IllegalArgumentException.class, () -> random.setSeed(new byte[19]));
      assertThrows(IllegalArgumentException.class, () -> random.setSeed(new byte[65]));
   }
}
