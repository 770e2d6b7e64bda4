package com.elvinex.jcrypto.provider.crypto.hash;

import static org.junit.jupiter.api.Assertions.*;

import com.elvinex.jcrypto.JCryptoInit;

import java.security.MessageDigest;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

/** RIPEMD-160 through the JCA against the published vectors. */
class RIPEMD160Test
{
   @Test
   void digestsMatchThePublishedVectors() throws Exception
   {
      JCryptoInit.init();
      MessageDigest md = MessageDigest.getInstance("RIPEMD-160", "JCRYPTO");
      assertEquals("9c1185a5c5e9fc54612808977ee8f548b2258d31", HexFormat.of().formatHex(md.digest()));
      assertEquals("8eb208f7e05d987a9b044a8e98c6b087f15a0bfc",
            HexFormat.of().formatHex(md.digest("abc".getBytes())));
      // 56 bytes need a second padding block; the input is fed in two parts through the alias.
      byte[] in = "abcdbcdecdefdefgefghfghighijhijkijkljklmklmnlmnomnopnopq".getBytes();
      md = MessageDigest.getInstance("RIPEMD160", "JCRYPTO");
      md.update(in, 0, 20);
      md.update(in, 20, in.length - 20);
      assertEquals("12a053384a9c0c88e405a06c27dcf49ada62eb2b", HexFormat.of().formatHex(md.digest()));
   }
}
