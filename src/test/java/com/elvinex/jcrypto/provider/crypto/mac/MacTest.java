/*
 * Compares the provider's MACs with several references: SunJCE, an HMAC-MD2 built here from SUN's
 * MD2, published HMAC-RIPEMD160 values, and a DES MAC rebuilt from SunJCE's DES. mac() keys an
 * instance with the raw bytes under the MAC's own name and authenticates one message in a single
 * doFinal. The DES MAC test rebuilds the tag for one DES key, for three DES keys and for an empty
 * message.
 */
package com.elvinex.jcrypto.provider.crypto.mac;

import static org.junit.jupiter.api.Assertions.*;

import com.elvinex.jcrypto.JCryptoInit;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The HMACs and the DES MAC through the JCA, compared with SunJCE and RFC 2286. */
class MacTest
{
   private static final byte[] DATA = "The quick brown fox jumps over the lazy dog".getBytes();

   @BeforeAll
   static void install()
   {
      JCryptoInit.init();
   }

   private static byte[] mac(String alg, String provider, byte[] key, byte[] data) throws Exception
   {
      Mac m = Mac.getInstance(alg, provider);
      m.init(new SecretKeySpec(key, alg));
      return m.doFinal(data);
   }

   @Test
   void hmacsEqualSunJCE() throws Exception
   {
      byte[] shortKey = "key".getBytes();
      byte[] longKey = new byte[150];
      Arrays.fill(longKey, (byte)0xaa);
      for (String alg : new String[] {"HmacMD5", "HmacSHA1", "HmacSHA224", "HmacSHA256", "HmacSHA384", "HmacSHA512"})
         assertArrayEquals(mac(alg, "SunJCE", shortKey, DATA), mac(alg, "JCRYPTO", shortKey, DATA), alg);
      // a key longer than the block (128 bytes here) is hashed first
      assertArrayEquals(mac("HmacSHA512", "SunJCE", longKey, DATA), mac("HmacSHA512", "JCRYPTO", longKey, DATA));
      // updates in parts, and the MAC is ready for the next message after doFinal
      byte[] expected = mac("HmacSHA224", "SunJCE", shortKey, DATA);
      Mac m = Mac.getInstance("HmacSHA224", "JCRYPTO");
      m.init(new SecretKeySpec(shortKey, "HmacSHA224"));
      m.update(DATA, 0, 5);
      m.update(DATA, 5, DATA.length - 5);
      assertArrayEquals(expected, m.doFinal());
      // Passes only if the previous doFinal returned the state to its keyed start.
      assertArrayEquals(expected, m.doFinal(DATA));
      // HMAC-MD2 (RFC 2104 over MD2's 16-byte block); SunJCE has none, so it is built here on SUN's MD2.
      MessageDigest md2 = MessageDigest.getInstance("MD2", "SUN");
      byte[] ipad = new byte[16], opad = new byte[16];
      for (int i = 0; i < 16; i++)
      {
         // The 3-byte key is padded with zeros to the 16-byte block before the XOR.
         ipad[i] = (byte)((i < 3 ? shortKey[i] : 0) ^ 0x36);
         opad[i] = (byte)((i < 3 ? shortKey[i] : 0) ^ 0x5c);
      }
      md2.update(ipad);
      // digest resets md2, so the outer hash starts fresh on opad and then takes the inner result.
      byte[] inner = md2.digest(DATA);
      md2.update(opad);
      assertArrayEquals(md2.digest(inner), mac("HmacMD2", "JCRYPTO", shortKey, DATA));
   }

   @Test
   void hmacRipemd160MatchesRfc2286() throws Exception
   {
      byte[] key = new byte[20];
      Arrays.fill(key, (byte)0x0b);
      assertEquals("24cb4bd67d20fc1a5d2ed7732dcc39377f0a5668",
            HexFormat.of().formatHex(mac("HmacRIPEMD160", "JCRYPTO", key, "Hi There".getBytes())));
      assertEquals("dda6c0213a485a9e24f4742064a7f033b43c4069", HexFormat.of().formatHex(
            mac("HmacRIPEMD160", "JCRYPTO", "Jefe".getBytes(), "what do ya want for nothing?".getBytes())));
   }

   @Test
   void desMacIsTheLastCbcBlockOverZeroFilledData() throws Exception
   {
      byte[] key = HexFormat.of().parseHex("0123456789abcdeffedcba987654321089abcdef01234567");
      byte[] k1 = Arrays.copyOf(key, 8);
      // DATA is 43 bytes and needs zero fill, while 16 bytes make two whole blocks.
      for (int len : new int[] {DATA.length, 16})
      {
         byte[] data = Arrays.copyOf(DATA, len);
         Cipher cbc = Cipher.getInstance("DES/CBC/NoPadding", "SunJCE");
         cbc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k1, "DES"), new IvParameterSpec(new byte[8]));
         // Rounds the length up to a multiple of 8 with zeros: 43 becomes 48, and 16 stays 16.
         byte[] c = cbc.doFinal(Arrays.copyOf(data, (len + 7) / 8 * 8));
         byte[] last = Arrays.copyOfRange(c, c.length - 8, c.length);
         Mac m = Mac.getInstance("DESMAC", "JCRYPTO");
         m.init(new SecretKeySpec(k1, "DES"));
         // Two updates split at byte 5 must give the same tag as a single pass.
         m.update(data, 0, 5);
         m.update(data, 5, len - 5);
         assertArrayEquals(last, m.doFinal(), "length " + len);

         // A 24-byte key ends with a decryption under K2 and an encryption under K3.
         Cipher ecb = Cipher.getInstance("DES/ECB/NoPadding", "SunJCE");
         // K2 is bytes 8 to 15 of the key, and K3 is bytes 16 to 23.
         ecb.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, 8, 8, "DES"));
         last = ecb.doFinal(last);
         ecb.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 16, 8, "DES"));
         // Under the name DES the MAC takes the whole 24-byte key, while DESMAC above got only K1.
         assertArrayEquals(ecb.doFinal(last), mac("DES", "JCRYPTO", key, data), "length " + len);
      }
      // A 7-byte key is shorter than one DES key and is refused at init.
      assertThrows(InvalidKeyException.class, () -> mac("DES", "JCRYPTO", new byte[7], DATA));
      // An empty message is one block of zeros.
      Cipher ecb = Cipher.getInstance("DES/ECB/NoPadding", "SunJCE");
      ecb.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 8, "DES"));
      Mac m = Mac.getInstance("DES", "JCRYPTO");
      m.init(new SecretKeySpec(key, 0, 8, "DES"));
      // With no data, the tag is one zero block encrypted under K1.
      assertArrayEquals(ecb.doFinal(new byte[8]), m.doFinal());
   }
}
