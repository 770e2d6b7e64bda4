package com.elvinex.jcrypto.provider.crypto.hash;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.elvinex.jcrypto.JCryptoInit;

/** MessageDigest MD2, SHA-224/256/384/512 and RIPEMD-160 through the provider, and SHA1 with its G function. */
class DigestsTest
{
   private static final byte[] DATA =
         "The quick brown fox jumps over the lazy dog".getBytes(StandardCharsets.US_ASCII);

   @BeforeAll
   static void install()
   {
      JCryptoInit.init();
   }

   @Test
   void digestsAndTheirAliasesEqualTheJdks() throws Exception
   {
      // The first name of each row is asked of SUN for the expected value. The other names are
      // JCRYPTO aliases.
      String[][] names = { { "MD2" }, { "SHA-224", "SHA224" }, { "SHA-256", "SHA256" },
            { "SHA-384", "SHA384" }, { "SHA-512", "SHA512" } };
      for (String[] n : names)
      {
         byte[] expected = MessageDigest.getInstance(n[0], "SUN").digest(DATA);
         for (String name : n)
            assertArrayEquals(expected, MessageDigest.getInstance(name, "JCRYPTO").digest(DATA), name);
      }
      // all five are a JDKDigest under another name: a clone, and reuse after digest, once
      byte[] expected = MessageDigest.getInstance("SHA-256", "SUN").digest(DATA);
      MessageDigest md = MessageDigest.getInstance("SHA-256", "JCRYPTO");
      md.update(DATA, 0, 10);
      // The clone is taken after 10 bytes. Both objects then add the other 33 and must agree with
      // one another and with SUN.
      MessageDigest copy = (MessageDigest) md.clone();
      md.update(DATA, 10, DATA.length - 10);
      copy.update(DATA, 10, DATA.length - 10);
      assertArrayEquals(expected, md.digest());
      assertArrayEquals(expected, copy.digest());
      // digest resets the object, so the next digest of DATA alone gives the same value.
      assertArrayEquals(expected, md.digest(DATA));
   }

   @Test
   void sha1GFunctionMatchesTheFips186Example()
   {
      // FIPS 186-2 Change Notice 1, appendix 3.3: w0 = G(t, XKEY) with the standard SHA-1 state t
      SHA1 g = new SHA1();
      // 20 bytes of XKEY and 44 zero bytes fill exactly one 64-byte block. engineState reads the
      // chaining state with no padding added.
      g.engineUpdate(HexFormat.of().parseHex("bd029bbe7f51960bcf9edb2b61f06f0feb5a38b6"), 0, 20);
      g.engineUpdate(new byte[44], 0, 44);
      assertEquals("2070b3223dba372fde1c0ffc7b2e3b498b260614", HexFormat.of().formatHex(g.engineState()));
      g.engineReset();
      assertEquals("67452301efcdab8998badcfe10325476c3d2e1f0", HexFormat.of().formatHex(g.engineState()));
   }

   @Test
   void sha1PadsEachLengthAsTheJdk() throws Exception
   {
      // 55 bytes leave room for the length in the last block, 56 do not, 64 fill it exactly
      byte[] data = new byte[130];
      for (int i = 0; i < data.length; i++)
         data[i] = (byte) (i * 7);
      SHA1 sha = new SHA1();
      // sha is never reset by hand, so engineDigest must reset it. Otherwise the next length would
      // include the earlier input.
      for (int len : new int[] { 0, 55, 56, 64, 130 })
      {
         // Half the input goes in as an array, then sha takes the rest byte by byte and the clone
         // as an array. With length 0 nothing is fed.
         sha.engineUpdate(data, 0, len / 2);
         SHA1 copy = (SHA1) sha.clone();
         for (int i = len / 2; i < len; i++)
            sha.engineUpdate(data[i]);
         copy.engineUpdate(data, len / 2, len - len / 2);
         byte[] expected = MessageDigest.getInstance("SHA-1", "SUN").digest(java.util.Arrays.copyOf(data, len));
         assertArrayEquals(expected, sha.engineDigest(), "length " + len);
         assertArrayEquals(expected, copy.engineDigest(), "clone, length " + len);
      }
   }

   @Test
   void ripemd160MatchesThePublishedVectors() throws Exception
   {
      MessageDigest md = MessageDigest.getInstance("RIPEMD-160", "JCRYPTO");
      // The empty input and then "abc".
      assertEquals("9c1185a5c5e9fc54612808977ee8f548b2258d31", HexFormat.of().formatHex(md.digest()));
      assertEquals("8eb208f7e05d987a9b044a8e98c6b087f15a0bfc",
            HexFormat.of().formatHex(md.digest("abc".getBytes())));
      // 56 bytes need a second padding block; the input is fed in two parts through the alias.
      byte[] in = "abcdbcdecdefdefgefghfghighijhijkijkljklmklmnlmnomnopnopq".getBytes();
      md = MessageDigest.getInstance("RIPEMD160", "JCRYPTO");
      // The 56 bytes are cut at 20, so the first part ends before the first 64-byte block is full.
      md.update(in, 0, 20);
      md.update(in, 20, in.length - 20);
      assertEquals("12a053384a9c0c88e405a06c27dcf49ada62eb2b", HexFormat.of().formatHex(md.digest()));
   }
}
