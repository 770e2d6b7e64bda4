package com.elvinex.jcrypto.provider.crypto.parameters;

import static org.junit.jupiter.api.Assertions.*;

import com.elvinex.jcrypto.JCryptoInit;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.util.HexFormat;

import javax.crypto.spec.RC2ParameterSpec;

import org.junit.jupiter.api.Test;

/** RC2-CBC parameters (RFC 2268) decoded from SunJCE's DER and encoded again. */
class RC2ParametersTest
{
   @Test
   void sunJCEEncodingsDecodeAndEncodeAgain() throws Exception
   {
      JCryptoInit.init();
      byte[] iv = {1, 2, 3, 4, 5, 6, 7, 8};
      for (int bits : new int[] {128, 40})
      {
         AlgorithmParameters sun = AlgorithmParameters.getInstance("RC2", "SunJCE");
         sun.init(new RC2ParameterSpec(bits, iv));
         AlgorithmParameters mine = AlgorithmParameters.getInstance("RC2", "JCRYPTO");
         mine.init(sun.getEncoded());
         assertArrayEquals(sun.getEncoded(), mine.getEncoded(), bits + " bits");
      }
      // The bare IV is the CHOICE for 32 effective bits.
      byte[] bareIv = HexFormat.of().parseHex("04080102030405060708");
      AlgorithmParameters mine = AlgorithmParameters.getInstance("RC2", "JCRYPTO");
      mine.init(bareIv);
      assertArrayEquals(bareIv, mine.getEncoded());
      assertThrows(IOException.class,
            () -> AlgorithmParameters.getInstance("RC2", "JCRYPTO").init(HexFormat.of().parseHex("0500")));
   }
}
