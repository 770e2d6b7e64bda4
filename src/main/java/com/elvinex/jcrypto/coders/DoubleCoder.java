package com.elvinex.jcrypto.coders;

import java.util.HexFormat;

/**
  * This class encodes bytes as text, two hexadecimal characters per byte.
  */

public class DoubleCoder
{
   /**
     * Encodes the bytes, two ASCII hexadecimal characters per byte.
     *
     * @param data the bytes to encode.
     * @return the encoding, twice as long as the input.
     */

   public byte[] encode(byte data[])
   {
      // HexFormat.of() gives lowercase digits with no separator, so {0x0A, 0xFF} becomes "0aff".
      return HexFormat.of().formatHex(data).getBytes(java.nio.charset.StandardCharsets.US_ASCII);
   }
}
