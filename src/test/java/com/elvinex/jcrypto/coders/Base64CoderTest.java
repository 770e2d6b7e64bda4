/*
 * Compares Base64Coder, Base64InputStream and byte-by-byte decoding with the JDK's MIME encoder
 * over several lengths, and checks that PEM armour round-trips an OCTET STRING.
 */
package com.elvinex.jcrypto.coders;

import static org.junit.jupiter.api.Assertions.*;

import com.elvinex.jcrypto.asn1.ASN1;
import com.elvinex.jcrypto.asn1.ASN1OctetString;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;

/** Base64Coder, Base64InputStream and PEM against java.util.Base64. */
class Base64CoderTest
{
   @Test
   void base64AgreesWithTheJdk() throws Exception
   {
      // The expected form has 76-character lines ended by CRLF. Base64Coder.encode also ends its
      // last line with CRLF, hence the appended \r\n.
      Base64.Encoder mime = Base64.getMimeEncoder(76, new byte[] {'\r', '\n'});
      // 57 input bytes fill exactly one 76-character line, so 57 and 58 test the line break. 1, 2
      // and 3 cover both padding cases and no padding.
      for (int len : new int[] {1, 2, 3, 57, 58, 200})
      {
         byte[] data = new byte[len];
         for (int i = 0; i < len; i++)
            data[i] = (byte) (i * 37 + len);
         String expected = mime.encodeToString(data) + "\r\n";
         byte[] encoded = Base64Coder.encode(data);
         assertEquals(expected, new String(encoded, StandardCharsets.US_ASCII), "length " + len);
         assertArrayEquals(data, Base64Coder.decode(encoded));
         assertArrayEquals(data, new Base64InputStream(new ByteArrayInputStream(encoded)).readAllBytes());
         assertArrayEquals(data, new Base64Coder().fromBase64(Base64.getEncoder().encode(data)));
         Base64Coder byByte = new Base64Coder();
         java.io.ByteArrayOutputStream decoded = new java.io.ByteArrayOutputStream();
         // The bytes returned for each character, concatenated, must equal the original data.
         for (byte c : encoded)
            decoded.write(byByte.fromBase64Update(c));
         assertArrayEquals(data, decoded.toByteArray(), "length " + len);
      }
      assertEquals(0, Base64Coder.encode(new byte[0]).length);
   }

   @Test
   void pemArmourIsStripped() throws Exception
   {
      ASN1OctetString os = new ASN1OctetString("PEM test".getBytes(StandardCharsets.US_ASCII));
      String pem = "-----BEGIN TEST-----\r\n"
         + new String(ASN1.toPEM(os), StandardCharsets.US_ASCII) + "-----END TEST-----\r\n";
      assertEquals(os, ASN1.fromPEM(pem.getBytes(StandardCharsets.US_ASCII)));
      // An = followed by more characters must raise a CoderException.
      assertThrows(CoderException.class, () -> Base64Coder.decode("QUJ=D\n".getBytes(StandardCharsets.US_ASCII)));
   }
}
