/*
 * Compares JCRYPTO's AES and Blowfish ciphers with SunJCE through the JCA, then decrypts JCRYPTO's
 * output again. JCRYPTO is fed 5 bytes at a time by piecewise while SunJCE gets the whole input at
 * once, so buffering across updates is tested too. The default mode and padding and the refusal of
 * wrong key lengths are checked as well.
 */
package com.elvinex.jcrypto.provider.crypto.cipher;

import static com.elvinex.jcrypto.provider.crypto.cipher.Ciphers.*;
import static org.junit.jupiter.api.Assertions.*;

import com.elvinex.jcrypto.JCryptoInit;

import java.security.InvalidKeyException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** AES and Blowfish in ECB, CBC, OFB and CFB through the JCA, compared with SunJCE. */
class AESBlowfishTest
{
   /**
    * 45 bytes fill no whole number of 16- or 8-byte blocks, so padding always adds bytes.
    */
   private static final byte[] DATA = bytes(45, 5);

   @BeforeAll
   static void install()
   {
      JCryptoInit.init();
   }

   @Test
   void aesAndBlowfishEqualSunJCE() throws Exception
   {
      // The modes and paddings on AES's 16-byte blocks; Blowfish, a JDKBlockCipher as AES is, once.
      String[] algs = {"AES", "Blowfish"};
      // 16 bytes is an AES-128 key; 7 bytes is a short Blowfish key of 56 bits.
      int[] keyLengths = {16, 7};
      for (int a = 0; a < algs.length; a++)
      {
         SecretKeySpec key = new SecretKeySpec(bytes(keyLengths[a], a), algs[a]);
         byte[] iv = bytes(algs[a].equals("AES") ? 16 : 8, 9);
         for (String mode : a == 0 ? new String[] {"ECB", "CBC", "OFB", "CFB"} : new String[] {"CBC"})
         {
            for (String padding : a == 0 ? new String[] {"PKCS5Padding", "NoPadding"} : new String[] {"PKCS5Padding"})
            {
               String t = algs[a] + "/" + mode + "/" + padding;
               // NoPadding needs whole blocks: 32 bytes are two AES blocks.
               byte[] in = padding.equals("NoPadding") ? Arrays.copyOf(DATA, 32) : DATA;
               // ECB takes no IV.
               IvParameterSpec modeIv = mode.equals("ECB") ? null : new IvParameterSpec(iv);
               byte[] expected = init("SunJCE", t, Cipher.ENCRYPT_MODE, key, modeIv).doFinal(in);
               // OFB and CFB run as streams: the padder is not used, so the output is as long as the input.
               if (mode.equals("OFB") || mode.equals("CFB"))
                  expected = Arrays.copyOf(expected, in.length);
               byte[] out = piecewise(init("JCRYPTO", t, Cipher.ENCRYPT_MODE, key, modeIv), in);
               assertArrayEquals(expected, out, t);
               assertArrayEquals(in, piecewise(init("JCRYPTO", t, Cipher.DECRYPT_MODE, key, modeIv), out), t);
            }
         }
      }
   }

   @Test
   void defaultsAreEcbWithPkcs5OnSixteenByteBlocks() throws Exception
   {
      SecretKeySpec key = new SecretKeySpec(bytes(24, 1), "AES");
      byte[] expected = init("SunJCE", "AES/ECB/PKCS5Padding", Cipher.ENCRYPT_MODE, key, null).doFinal(DATA);
      // 45 bytes padded up to the next multiple of 16 give 48, three blocks.
      assertEquals(48, expected.length);
      // The bare name AES with a 24-byte key must behave as ECB with PKCS5Padding.
      assertArrayEquals(expected, init("JCRYPTO", "AES", Cipher.ENCRYPT_MODE, key, null).doFinal(DATA));
   }

   @Test
   void keysOfAWrongLengthAreRefusedAndTheCipherStaysUsable() throws Exception
   {
      Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding", "JCRYPTO");
      // 15 bytes is no AES key length.
      assertThrows(InvalidKeyException.class,
            () -> c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(bytes(15, 1), "AES")));
      SecretKeySpec key = new SecretKeySpec(bytes(16, 1), "AES");
      // The refused init must leave the cipher usable: the same object now encrypts as SunJCE
      // does.
      c.init(Cipher.ENCRYPT_MODE, key);
      assertArrayEquals(init("SunJCE", "AES/ECB/PKCS5Padding", Cipher.ENCRYPT_MODE, key, null).doFinal(DATA),
            c.doFinal(DATA));
      // 57 bytes is one more than Blowfish's largest key of 448 bits.
      assertThrows(InvalidKeyException.class, () -> init("JCRYPTO", "Blowfish/CBC/PKCS5Padding",
            Cipher.ENCRYPT_MODE, new SecretKeySpec(bytes(57, 1), "Blowfish"), new IvParameterSpec(bytes(8, 1))));
   }
}
