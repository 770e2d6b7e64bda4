package com.elvinex.jcrypto.provider.crypto.cipher;

import static org.junit.jupiter.api.Assertions.*;

import com.elvinex.jcrypto.JCryptoInit;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** AES and Blowfish in ECB, CBC, OFB and CFB through the JCA, compared with SunJCE. */
class AESBlowfishTest
{
   private static final byte[] DATA = bytes(45, 5);

   @BeforeAll
   static void install()
   {
      JCryptoInit.init();
   }

   private static byte[] bytes(int n, int seed)
   {
      byte[] b = new byte[n];
      new Random(seed).nextBytes(b);
      return b;
   }

   private static Cipher init(String provider, String transformation, int mode, SecretKeySpec key, byte[] iv)
         throws Exception
   {
      Cipher c = Cipher.getInstance(transformation, provider);
      if (iv == null)
         c.init(mode, key);
      else
         c.init(mode, key, new IvParameterSpec(iv));
      return c;
   }

   /** Updates of 5 bytes, cutting through blocks and feedback units, then doFinal. */
   private static byte[] piecewise(Cipher c, byte[] in) throws Exception
   {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      for (int off = 0; off < in.length; off += 5)
      {
         byte[] part = c.update(in, off, Math.min(5, in.length - off));
         if (part != null)
            out.write(part);
      }
      out.write(c.doFinal());
      return out.toByteArray();
   }

   @Test
   void aesAndBlowfishEqualSunJCEInEcbCbcOfbAndCfb() throws Exception
   {
      String[] algs = {"AES", "Blowfish"};
      int[] keyLengths = {16, 7};
      for (int a = 0; a < algs.length; a++)
      {
         SecretKeySpec key = new SecretKeySpec(bytes(keyLengths[a], a), algs[a]);
         byte[] iv = bytes(algs[a].equals("AES") ? 16 : 8, 9);
         for (String mode : new String[] {"ECB", "CBC", "OFB", "CFB"})
         {
            for (String padding : new String[] {"PKCS5Padding", "NoPadding"})
            {
               String t = algs[a] + "/" + mode + "/" + padding;
               byte[] in = padding.equals("NoPadding") ? Arrays.copyOf(DATA, 32) : DATA;
               byte[] modeIv = mode.equals("ECB") ? null : iv;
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
      assertEquals(48, expected.length);
      assertArrayEquals(expected, init("JCRYPTO", "AES", Cipher.ENCRYPT_MODE, key, null).doFinal(DATA));
   }

   @Test
   void keysOfAWrongLengthAreRefusedAndTheCipherStaysUsable() throws Exception
   {
      Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding", "JCRYPTO");
      assertThrows(InvalidKeyException.class,
            () -> c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(bytes(15, 1), "AES")));
      SecretKeySpec key = new SecretKeySpec(bytes(16, 1), "AES");
      c.init(Cipher.ENCRYPT_MODE, key);
      assertArrayEquals(init("SunJCE", "AES/ECB/PKCS5Padding", Cipher.ENCRYPT_MODE, key, null).doFinal(DATA),
            c.doFinal(DATA));
      assertThrows(InvalidKeyException.class, () -> init("JCRYPTO", "Blowfish/CBC/PKCS5Padding",
            Cipher.ENCRYPT_MODE, new SecretKeySpec(bytes(57, 1), "Blowfish"), bytes(8, 1)));
   }
}
