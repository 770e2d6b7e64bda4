/*
 * Compares the provider's DES, Triple-DES, RC2 and RC4 ciphers with SunJCE on the same key, data
 * and parameters, and decrypts the results back. Keys, IV and data come from the bytes helper of
 * Ciphers. run builds a cipher through Ciphers.init and finishes it with one doFinal. Besides
 * whole-message comparisons, the tests cover default modes and aliases, updates cut across block
 * edges, feedback bits set on the SPI before init, and reuse after doFinal. They also cover the
 * errors for bad key lengths, a missing IV and a partial block.
 */
package com.elvinex.jcrypto.provider.crypto.cipher;

import static com.elvinex.jcrypto.provider.crypto.cipher.Ciphers.*;
import static org.junit.jupiter.api.Assertions.*;

import com.elvinex.jcrypto.JCryptoInit;

import java.security.InvalidKeyException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** DES, Triple-DES, RC2 and RC4 through the JCA, compared with SunJCE. */
class SymmetricCipherTest
{
   /**
    * Eight bytes, the block size of DES and RC2, so one IV serves every algorithm here.
    */
   private static final byte[] IV = bytes(8, 4);
   /**
    * 37 is not a multiple of 8, so PKCS5Padding adds 3 bytes to make 40, and the NoPadding runs
    * must trim the data.
    */
   private static final byte[] DATA = bytes(37, 5);

   @BeforeAll
   static void install()
   {
      JCryptoInit.init();
   }

   private static byte[] run(String provider, String transformation, int mode, SecretKeySpec key,
         AlgorithmParameterSpec params, byte[] in) throws Exception
   {
      return init(provider, transformation, mode, key, params).doFinal(in);
   }

   @Test
   void desTripleDesAndRc2EqualSunJCE() throws Exception
   {
      // The modes and paddings on DES; DESede and RC2 set up their own keys, with an IV and without.
      String[] algs = {"DES", "DESede", "RC2"};
      // DES takes 8 bytes, three-key DESede 24 and RC2 here 16; index a also seeds the key bytes.
      int[] keyLengths = {8, 24, 16};
      for (int a = 0; a < algs.length; a++)
      {
         SecretKeySpec key = new SecretKeySpec(bytes(keyLengths[a], a), algs[a]);
         // Only DES (a == 0) also runs OFB and NoPadding. That gives 3 × 2 = 6 transformations for
         // DES and 2 each for DESede and RC2, 10 in all.
         for (String mode : a == 0 ? new String[] {"ECB", "CBC", "OFB"} : new String[] {"ECB", "CBC"})
         {
            for (String padding : a == 0 ? new String[] {"PKCS5Padding", "NoPadding"} : new String[] {"PKCS5Padding"})
            {
               String t = algs[a] + "/" + mode + "/" + padding;
               // NoPadding accepts only whole blocks, so the 37 bytes are cut to 32, four blocks.
               byte[] in = padding.equals("NoPadding") ? Arrays.copyOf(DATA, 32) : DATA;
               // ECB takes no IV, so its spec is null.
               AlgorithmParameterSpec mine = mode.equals("ECB") ? null : new IvParameterSpec(IV);
               // RC2 with an IV or with no parameters runs with 1024 effective key bits.
               AlgorithmParameterSpec sun = !algs[a].equals("RC2") ? mine
                     : mode.equals("ECB") ? new RC2ParameterSpec(1024) : new RC2ParameterSpec(1024, IV);
               byte[] expected = run("SunJCE", t, Cipher.ENCRYPT_MODE, key, sun, in);
               byte[] out = run("JCRYPTO", t, Cipher.ENCRYPT_MODE, key, mine, in);
               // OFB is run as a stream: the padder is not used, so the output is as long as the input.
               if (mode.equals("OFB"))
                  expected = Arrays.copyOf(expected, in.length);
               assertArrayEquals(expected, out, t);
               // Decryption with the provider's own cipher must give back exactly the input,
               // trimmed or not.
               assertArrayEquals(in, run("JCRYPTO", t, Cipher.DECRYPT_MODE, key, mine, out), t);
            }
         }
      }
   }

   @Test
   void namesDefaultsParametersAndPiecewiseUpdatesGiveTheSameCiphertext() throws Exception
   {
      SecretKeySpec des = new SecretKeySpec(bytes(8, 1), "DES");
      // "DES" alone is ECB with the default padding PKCS#5, reached through its alias.
      assertArrayEquals(run("SunJCE", "DES/ECB/PKCS5Padding", Cipher.ENCRYPT_MODE, des, null, DATA),
            run("JCRYPTO", "DES", Cipher.ENCRYPT_MODE, des, null, DATA));
      SecretKeySpec des3 = new SecretKeySpec(bytes(24, 2), "DESede");
      // The reference for the piecewise runs and the reuse check below.
      byte[] expected = run("SunJCE", "DESede/CBC/PKCS5Padding", Cipher.ENCRYPT_MODE, des3,
            new IvParameterSpec(IV), DATA);
      // An RC2ParameterSpec sets the effective key bits as well as the IV.
      SecretKeySpec rc2 = new SecretKeySpec(bytes(16, 3), "RC2");
      // Forty effective bits, unlike the 1024 in the loop above, so the result matches only if the
      // spec reaches the RC2 key schedule.
      RC2ParameterSpec rc2Params = new RC2ParameterSpec(40, IV);
      assertArrayEquals(run("SunJCE", "RC2/CBC/PKCS5Padding", Cipher.ENCRYPT_MODE, rc2, rc2Params, DATA),
            run("JCRYPTO", "RC2/CBC/PKCS5Padding", Cipher.ENCRYPT_MODE, rc2, rc2Params, DATA));

      // Updates that cut through the blocks; decryption holds back the block with the padding.
      for (int mode : new int[] {Cipher.ENCRYPT_MODE, Cipher.DECRYPT_MODE})
      {
         // Encryption must give expected, and decrypting expected must give DATA back.
         byte[] in = mode == Cipher.ENCRYPT_MODE ? DATA : expected;
         assertArrayEquals(mode == Cipher.ENCRYPT_MODE ? expected : DATA,
               piecewise(init("JCRYPTO", "DESede/CBC/PKCS5Padding", mode, des3, new IvParameterSpec(IV)), in));
      }
      // After doFinal the cipher takes the next message under the same key and IV.
      Cipher c = init("JCRYPTO", "DESede/CBC/PKCS5Padding", Cipher.ENCRYPT_MODE, des3, new IvParameterSpec(IV));
      // This output is discarded; the next message must again give expected, so doFinal must
      // return the chaining state to the IV.
      c.doFinal(DATA);
      assertArrayEquals(expected, piecewise(c, DATA));
   }

   @Test
   void feedbackBitsSetBeforeInitAreKept() throws Exception
   {
      // DES and RC2 in OFB with 8 feedback bits, set before init
      Object[][] cases = {
         {new JCRYPTO_DESCipher(), "DES", new SecretKeySpec(bytes(8, 1), "DES"), new IvParameterSpec(IV)},
         {new JCRYPTO_RC2Cipher(), "RC2", new SecretKeySpec(bytes(16, 3), "RC2"), new RC2ParameterSpec(1024, IV)}};
      for (Object[] t : cases)
      {
         // The SPI is used without Cipher, so setFeedBackBits can run between setting the mode and
         // init; engineInit gets a null random source.
         ModeCipher c = (ModeCipher) t[0];
         SecretKeySpec key = (SecretKeySpec) t[2];
         AlgorithmParameterSpec params = (AlgorithmParameterSpec) t[3];
         c.engineSetMode("OFB");
         // Eight bits is one byte of feedback per step, matching SunJCE's OFB8. The comparison
         // fails if init resets this to a full block.
         c.setFeedBackBits(8);
         c.engineInit(Cipher.ENCRYPT_MODE, key, params, null);
         // NoPadding keeps SunJCE's output at 37 bytes, the length the stream mode gives here.
         assertArrayEquals(run("SunJCE", t[1] + "/OFB8/NoPadding", Cipher.ENCRYPT_MODE, key, params, DATA),
               c.engineDoFinal(DATA, 0, DATA.length), (String) t[1]);
      }
   }

   @Test
   void rc4EqualsArcfourAndDecryptsBack() throws Exception
   {
      byte[] key = bytes(16, 3);
      // ARCFOUR is SunJCE's name for the same stream cipher.
      byte[] expected = run("SunJCE", "ARCFOUR", Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"),
            null, DATA);
      SecretKeySpec rc4 = new SecretKeySpec(key, "RC4");
      Cipher c = Cipher.getInstance("RC4", "JCRYPTO");
      c.init(Cipher.ENCRYPT_MODE, rc4);
      byte[] out = new byte[DATA.length];
      // 10 bytes go in through update and 27 through doFinal; a stream cipher returns every byte
      // at once, so the counts add up to 37.
      int n = c.update(DATA, 0, 10, out, 0);
      n += c.doFinal(DATA, 10, DATA.length - 10, out, n);
      assertEquals(DATA.length, n);
      assertArrayEquals(expected, out);
      // Decryption XORs in the same keystream, which restores the data.
      assertArrayEquals(DATA, run("JCRYPTO", "RC4", Cipher.DECRYPT_MODE, rc4, null, out));
   }

   @Test
   void wrongKeyLengthMissingIvAndPartialBlockAreRefused() throws Exception
   {
      // Seven bytes, one short of a DES key.
      assertThrows(InvalidKeyException.class, () -> run("JCRYPTO", "DES/ECB/PKCS5Padding",
            Cipher.ENCRYPT_MODE, new SecretKeySpec(bytes(7, 1), "DES"), null, DATA));
      // Twenty bytes, a length the provider refuses for DESede, unlike the 24 used above.
      assertThrows(InvalidKeyException.class, () -> run("JCRYPTO", "DESede/CBC/PKCS5Padding",
            Cipher.ENCRYPT_MODE, new SecretKeySpec(bytes(20, 1), "DESede"), new IvParameterSpec(IV), DATA));
      Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding", "JCRYPTO");
      // CBC decryption given only a key has no IV, so init refuses it.
      assertThrows(InvalidKeyException.class,
            () -> c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(bytes(8, 1), "DES")));
      // In both modes the 37 bytes leave 5 over a whole block, which NoPadding cannot handle.
      for (String mode : new String[] {"ECB", "CBC"})
         assertThrows(IllegalBlockSizeException.class, () -> run("JCRYPTO", "DES/" + mode + "/NoPadding",
               Cipher.ENCRYPT_MODE, new SecretKeySpec(bytes(8, 1), "DES"),
               mode.equals("ECB") ? null : new IvParameterSpec(IV), DATA), mode);
   }
}
