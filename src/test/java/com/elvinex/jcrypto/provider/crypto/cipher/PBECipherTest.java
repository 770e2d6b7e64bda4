/*
 * Checks the provider's password-based ciphers against SunJCE and against a derivation rebuilt by
 * hand. Every key comes from key(), which wraps the password in the provider's "PBE" secret-key
 * factory, while salt and iteration count travel separately as a PBEParameterSpec. One test
 * compares ciphertexts and decrypts with the parameters the cipher reports. One recomputes the
 * MD2-and-DES key and IV, one covers parameters the cipher draws itself and keys it refuses, and
 * one covers a wrong password. install() runs once before any test, ahead of every lookup by the
 * name "JCRYPTO".
 */
package com.elvinex.jcrypto.provider.crypto.cipher;

import static org.junit.jupiter.api.Assertions.*;

import com.elvinex.jcrypto.JCryptoInit;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The PBE ciphers through the JCA, with keys from SecretKeyFactory "PBE". */
class PBECipherTest
{
   /**
    * Plain ASCII, so converting it to US-ASCII bytes in the MD2 test loses nothing.
    */
   private static final char[] PASSWORD = "pass phrase".toCharArray();
   /**
    * Salt and count for the tests that pass parameters explicitly: 8 bytes of salt and 37
    * iterations.
    */
   private static final PBEParameterSpec PARAMS =
         new PBEParameterSpec(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, 37);
   private static final byte[] DATA = "data to protect with a password".getBytes(StandardCharsets.US_ASCII);

   @BeforeAll
   static void install()
   {
      JCryptoInit.init();
   }

   private static SecretKey key(char[] password) throws Exception
   {
      return SecretKeyFactory.getInstance("PBE", "JCRYPTO").generateSecret(new PBEKeySpec(password));
   }

   @Test
   void pbeCiphersEqualSunJCEAndDecryptWithTheirParameters() throws Exception
   {
      // Each row holds the provider's name first and SunJCE's name for the same scheme second.
      String[][] names = { { "PBEWithMD5AndDES", "PBEWithMD5AndDES" },
            { "PBEWithSHA1AndTripleDES", "PBEWithSHA1AndDESede" },
            { "PBEWithSHA1And128BitRC2", "PBEWithSHA1AndRC2_128" },
            { "PBEWithSHA1And128BitRC4", "PBEWithSHA1AndRC4_128" } };
      for (String[] n : names)
      {
         Cipher sun = Cipher.getInstance(n[1], "SunJCE");
         // SunJCE's key comes from its own factory for that name, so both sides start from the
         // same password, salt and count.
         sun.init(Cipher.ENCRYPT_MODE,
               SecretKeyFactory.getInstance(n[1], "SunJCE").generateSecret(new PBEKeySpec(PASSWORD)), PARAMS);
         Cipher c = Cipher.getInstance(n[0], "JCRYPTO");
         c.init(Cipher.ENCRYPT_MODE, key(PASSWORD), PARAMS);
         byte[] out = c.doFinal(DATA);
         assertArrayEquals(sun.doFinal(DATA), out, n[0]);
         // Decrypts with the parameters the cipher reports after encrypting, so these must carry
         // the salt and count given at init.
         c.init(Cipher.DECRYPT_MODE, key(PASSWORD), c.getParameters());
         assertArrayEquals(DATA, c.doFinal(out), n[0]);
      }
   }

   @Test
   void md2AndDesTakesKeyAndIvFromTheIteratedMd2OfPasswordAndSalt() throws Exception
   {
      // PKCS#5 v1.5: DK = MD2^c(P || S); key = DK[0..7], IV = DK[8..15]
      MessageDigest md2 = MessageDigest.getInstance("MD2", "SUN");
      md2.update(new String(PASSWORD).getBytes(StandardCharsets.US_ASCII));
      byte[] dk = md2.digest(PARAMS.getSalt());
      // With a count of 37, the digest above is the first round, and this loop re-digests the
      // 16-byte result 36 more times.
      for (int i = 1; i < PARAMS.getIterationCount(); i++)
         dk = md2.digest(dk);
      Cipher des = Cipher.getInstance("DES/CBC/PKCS5Padding", "SunJCE");
      // Bytes 0 to 7 of the final digest are the DES key, and bytes 8 to 15 are the IV.
      des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(dk, 0, 8, "DES"), new IvParameterSpec(dk, 8, 8));
      Cipher c = Cipher.getInstance("PBEWithMD2AndDES", "JCRYPTO");
      c.init(Cipher.ENCRYPT_MODE, key(PASSWORD), PARAMS);
      assertArrayEquals(des.doFinal(DATA), c.doFinal(DATA));
   }

   @Test
   void encryptionWithoutParametersDrawsThemAndDecryptionNeedsThem() throws Exception
   {
      Cipher c = Cipher.getInstance("PBEWithSHA1AndTripleDES", "JCRYPTO");
      c.init(Cipher.ENCRYPT_MODE, key(PASSWORD));
      byte[] out = c.doFinal(DATA);
      // The parameters drawn at encryption are needed to decrypt, so they are read back from the
      // cipher.
      PBEParameterSpec drawn = c.getParameters().getParameterSpec(PBEParameterSpec.class);
      assertEquals(8, drawn.getSalt().length);
      c.init(Cipher.DECRYPT_MODE, key(PASSWORD), drawn);
      assertArrayEquals(DATA, c.doFinal(out));
      // Decryption without parameters is refused at init with InvalidKeyException, and so is a
      // plain DES key in place of a PBE key.
      assertThrows(InvalidKeyException.class, () -> c.init(Cipher.DECRYPT_MODE, key(PASSWORD)));
      assertThrows(InvalidKeyException.class,
            () -> c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[8], "DES"), PARAMS));
   }

   @Test
   void aWrongPasswordFailsWithAPaddingError() throws Exception
   {
      Cipher c = Cipher.getInstance("PBEWithMD5AndDES", "JCRYPTO");
      c.init(Cipher.ENCRYPT_MODE, key(PASSWORD), PARAMS);
      byte[] out = c.doFinal(DATA);
      // A different password derives a different key and IV from the same salt, so with these
      // fixed inputs the last decrypted block does not hold valid padding.
      c.init(Cipher.DECRYPT_MODE, key("wrong phrase".toCharArray()), PARAMS);
      // the provider's block ciphers report every failure at the end as IllegalBlockSizeException
      IllegalBlockSizeException e = assertThrows(IllegalBlockSizeException.class, () -> c.doFinal(out));
      assertTrue(e.getMessage().contains("padding"), e.getMessage());
   }
}
