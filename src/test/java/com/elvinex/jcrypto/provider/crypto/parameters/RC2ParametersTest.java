/*
 * Checks the provider's RC2 AlgorithmParameters. Its encoding of 40 effective bits with an 8-byte
 * IV must equal SunJCE's and decode back to an equal spec, and a second encoding must round-trip
 * unchanged.
 */
package com.elvinex.jcrypto.provider.crypto.parameters;

import static org.junit.jupiter.api.Assertions.*;

import com.elvinex.jcrypto.JCryptoInit;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.util.HexFormat;

import javax.crypto.spec.RC2ParameterSpec;

import org.junit.jupiter.api.Test;

/** RC2-CBC parameters (RFC 2268) encoded as SunJCE does, and decoded from its DER. */
class RC2ParametersTest
{
   @Test
   void encodeAsSunJCEAndDecodeBack() throws Exception
   {
      JCryptoInit.init();
      RC2ParameterSpec spec = new RC2ParameterSpec(40, new byte[] {1, 2, 3, 4, 5, 6, 7, 8});
      AlgorithmParameters sun = AlgorithmParameters.getInstance("RC2", "SunJCE");
      sun.init(spec);
      AlgorithmParameters ours = AlgorithmParameters.getInstance("RC2", "JCRYPTO");
      ours.init(spec);
      assertArrayEquals(sun.getEncoded(), ours.getEncoded());
      AlgorithmParameters decoded = AlgorithmParameters.getInstance("RC2", "JCRYPTO");
      decoded.init(sun.getEncoded());
      // RC2ParameterSpec equality covers both the effective bits and the IV.
      assertEquals(spec, decoded.getParameterSpec(RC2ParameterSpec.class));
      // The bare IV is the CHOICE for 32 effective bits.
      byte[] bareIv = HexFormat.of().parseHex("04080102030405060708");
      AlgorithmParameters mine = AlgorithmParameters.getInstance("RC2", "JCRYPTO");
      mine.init(bareIv);
      // Decoding and then encoding again gives back the same bytes.
      assertArrayEquals(bareIv, mine.getEncoded());
      // Input that is not RC2 parameters fails with IOException.
      assertThrows(IOException.class,
            () -> AlgorithmParameters.getInstance("RC2", "JCRYPTO").init(HexFormat.of().parseHex("0500")));
   }
}
