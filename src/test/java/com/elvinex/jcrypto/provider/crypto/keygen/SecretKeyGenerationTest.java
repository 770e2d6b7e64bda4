/*
 * Exercises the provider's key generators and secret-key factories. generate() asks for a key of
 * the given bit size, or of the generator's default when the size is 0. The first test checks
 * lengths, DES parity, weak keys and refused sizes. The factory tests turn key specs into keys and
 * back, including AES through its own AESKeySpec, whose key then serves the provider's AES cipher.
 * The last test feeds a generated "PBE" key to a PBE cipher.
 */
package com.elvinex.jcrypto.provider.crypto.keygen;

import static org.junit.jupiter.api.Assertions.*;

import com.elvinex.jcrypto.JCryptoInit;
import com.elvinex.jcrypto.provider.spec.AESKeySpec;

import java.nio.charset.StandardCharsets;
import java.security.InvalidParameterException;
import java.security.spec.InvalidKeySpecException;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The secret-key generators and factories through the JCA, PBE's generator and AES's factory among them. */
class SecretKeyGenerationTest
{
   @BeforeAll
   static void install()
   {
      JCryptoInit.init();
   }

   private static SecretKey generate(String alg, int size) throws Exception
   {
      KeyGenerator g = KeyGenerator.getInstance(alg, "JCRYPTO");
      if (size > 0)
         g.init(size);
      return g.generateKey();
   }

   @Test
   void generatedKeysHaveTheirLengthsAndDesParity() throws Exception
   {
      SecretKey des = generate("DES", 0);
      assertEquals("DES", des.getAlgorithm());
      // Every byte of a generated DES key has odd parity, and the key is not one of the weak keys.
      assertTrue(DESKeySpec.isParityAdjusted(des.getEncoded(), 0));
      assertFalse(DESKeySpec.isWeak(des.getEncoded(), 0));
      byte[] k3 = generate("DESede", 168).getEncoded();
      // A 168-bit DESede key is 24 bytes, and each of its three 8-byte parts, at offsets 0, 8 and
      // 16, must be parity-adjusted.
      for (int i = 0; i < 24; i += 8)
         assertTrue(DESKeySpec.isParityAdjusted(k3, i));
      // The generated keys are usable by SunJCE.
      Cipher c = Cipher.getInstance("DESede", "SunJCE");
      c.init(Cipher.ENCRYPT_MODE, generate("DESede", 0));

      // Parallel arrays of name, requested bits (0 for the default) and expected bytes: RC2 at 40
      // bits gives 5 bytes, Blowfish at 448 gives 56, and AES gives 32 by default and 24 at 192
      // bits.
      String[] algs = {"RC2", "RC4", "Blowfish", "AES", "AES", "RC2", "Blowfish"};
      int[] sizes = {0, 0, 0, 0, 192, 40, 448};
      int[] bytes = {16, 16, 16, 32, 24, 5, 56};
      for (int i = 0; i < algs.length; i++)
      {
         SecretKey k = generate(algs[i], sizes[i]);
         assertEquals(algs[i], k.getAlgorithm());
         assertEquals(bytes[i], k.getEncoded().length, algs[i] + " " + sizes[i]);
      }
      // Sizes the generators refuse: 64 for DES, 112 for DESede and 100 for AES.
      assertThrows(InvalidParameterException.class, () -> generate("DES", 64));
      assertThrows(InvalidParameterException.class, () -> generate("DESede", 112));
      assertThrows(InvalidParameterException.class, () -> generate("AES", 100));
   }

   @Test
   void secretKeyFactoriesGiveKeysAndSpecsBack() throws Exception
   {
      byte[] k = HexFormat.of().parseHex("0123456789abcdeffedcba987654321089abcdef01234567");
      SecretKeyFactory f = SecretKeyFactory.getInstance("DES", "JCRYPTO");
      // DESKeySpec keeps only the first 8 of the 24 bytes, so the spec read back equals that
      // prefix.
      SecretKey des = f.generateSecret(new DESKeySpec(k));
      assertEquals("DES", des.getAlgorithm());
      assertArrayEquals(java.util.Arrays.copyOf(k, 8),
            ((DESKeySpec)f.getKeySpec(des, DESKeySpec.class)).getKey());
      f = SecretKeyFactory.getInstance("TripleDES", "JCRYPTO");
      SecretKey des3 = f.generateSecret(new DESedeKeySpec(k));
      // The factory requested as TripleDES names its keys DESede.
      assertEquals("DESede", des3.getAlgorithm());
      assertArrayEquals(k, ((DESedeKeySpec)f.getKeySpec(des3, DESedeKeySpec.class)).getKey());
      // A DES key does not convert to a DESede spec.
      assertThrows(InvalidKeySpecException.class,
            () -> SecretKeyFactory.getInstance("DESede", "JCRYPTO").getKeySpec(des, DESedeKeySpec.class));
      for (String alg : new String[] {"RC2", "RC4", "Blowfish"})
      {
         SecretKey key = SecretKeyFactory.getInstance(alg, "JCRYPTO")
               .generateSecret(new SecretKeySpec(k, 0, 16, "raw"));
         assertEquals(alg, key.getAlgorithm());
         assertArrayEquals(java.util.Arrays.copyOf(k, 16), key.getEncoded());
      }
   }

   @Test
   void aesKeySpecGivesAKeyForTheAesCipherAndBack() throws Exception
   {
      byte[] raw = HexFormat.of().parseHex("000102030405060708090a0b0c0d0e0f");
      SecretKeyFactory factory = SecretKeyFactory.getInstance("AES", "JCRYPTO");
      SecretKey key = factory.generateSecret(new AESKeySpec(raw, "AES"));
      assertArrayEquals(raw, ((AESKeySpec) factory.getKeySpec(key, AESKeySpec.class)).getKey());
      Cipher sun = Cipher.getInstance("AES/ECB/PKCS5Padding", "SunJCE");
      sun.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(raw, "AES"));
      Cipher c = Cipher.getInstance("AES", "JCRYPTO");
      c.init(Cipher.ENCRYPT_MODE, key);
      // With no mode given, the provider's AES must match SunJCE's ECB with PKCS5 padding on one
      // 16-byte block.
      assertArrayEquals(sun.doFinal(raw), c.doFinal(raw));
      // The AES factory accepts an AESKeySpec but refuses a SecretKeySpec.
      assertThrows(InvalidKeySpecException.class, () -> factory.generateSecret(new SecretKeySpec(raw, "AES")));
   }

   @Test
   void aGeneratedPbePasswordServesAPbeCipher() throws Exception
   {
      SecretKey key = generate("PBE", 0);
      byte[] data = "secret".getBytes(StandardCharsets.US_ASCII);
      // An all-zero 8-byte salt and 10 iterations, the same in both directions.
      PBEParameterSpec params = new PBEParameterSpec(new byte[8], 10);
      Cipher c = Cipher.getInstance("PBEWithSHA1And128BitRC4", "JCRYPTO");
      c.init(Cipher.ENCRYPT_MODE, key, params);
      byte[] out = c.doFinal(data);
      c.init(Cipher.DECRYPT_MODE, key, params);
      assertArrayEquals(data, c.doFinal(out));
   }
}
