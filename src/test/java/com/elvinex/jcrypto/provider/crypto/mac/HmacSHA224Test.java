package com.elvinex.jcrypto.provider.crypto.mac;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

import com.elvinex.jcrypto.JCryptoInit;

/** Mac HmacSHA224 through the provider. */
class HmacSHA224Test
{
   @Test
   void hmacSha224EqualsSunJce() throws Exception
   {
      JCryptoInit.init();
      SecretKeySpec key = new SecretKeySpec("Jefe".getBytes(StandardCharsets.US_ASCII), "HmacSHA224");
      byte[] data = "what do ya want for nothing?".getBytes(StandardCharsets.US_ASCII);
      Mac expected = Mac.getInstance("HmacSHA224", "SunJCE");
      expected.init(key);
      Mac mac = Mac.getInstance("HmacSHA224", "JCRYPTO");
      mac.init(key);
      mac.update(data, 0, 5);
      mac.update(data, 5, data.length - 5);
      assertArrayEquals(expected.doFinal(data), mac.doFinal());
      // the MAC is ready for the next message at once
      assertArrayEquals(expected.doFinal(data), mac.doFinal(data));
   }
}
