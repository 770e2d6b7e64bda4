/*
 * Tests BER input in the project's coders. It decodes indefinite lengths and constructed strings
 * into values that DER re-encodes with definite lengths. It writes and reads streamed
 * indefinite-length objects through ASN1IOUObject, and it checks which exception each kind of
 * broken input raises.
 */
package com.elvinex.jcrypto.coders;

import static org.junit.jupiter.api.Assertions.*;

import com.elvinex.jcrypto.asn1.*;
import com.elvinex.jpkiplus.exception.KeytoolsRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

/** BER indefinite lengths and the coders' answers to broken input. */
class BERCoderTest
{
   static final HexFormat HEX = HexFormat.of();

   @Test
   void indefiniteLengthsAndConstructedStringsDecode() throws Exception
   {
      // SEQUENCE (indef) { INTEGER 5, OCTET STRING (indef) { 01 02, 03 }, SET (indef) { INTEGER 1 } }
      ASN1Object o = BERCoder.decode(HEX.parseHex("3080020105248004020102040103000031800201010000" + "0000"));
      assertEquals(5, ((ASN1Integer) o.getComponent(0)).getIntValue());
      assertArrayEquals(new byte[] {1, 2, 3}, ((ASN1OctetString) o.getComponent(1)).getValue());
      assertEquals("300d020105040301020331030201" + "01", HEX.formatHex(DERCoder.encode(o)));

      // [0] EXPLICIT with indefinite length inside a definite SEQUENCE
      ASN1Object tagged = BERCoder.decode(HEX.parseHex("300aa0800201070000020103")).getComponent(0);
      assertEquals(7, ((ASN1Integer) DERCoder.decodeExplicit(tagged)).getIntValue());

      // SEQUENCE { BIT STRING (indef) { 03 02 00 0a, 03 02 04 50 }, INTEGER 5 }
      ASN1Object bits = BERCoder.decode(HEX.parseHex("300f23800302000a030204500000020105"));
      assertArrayEquals(new byte[] {0x0a, 0x50}, ((ASN1BitString) bits.getComponent(0)).getValue());
      // Each segment holds one content byte. The first has 0 unused bits and the last has 4, so
      // the joined value is 0a 50 with 8 + 4 = 12 bits.
      assertEquals(12, ((ASN1BitString) bits.getComponent(0)).getNumberOfBits());
      assertEquals(5, ((ASN1Integer) bits.getComponent(1)).getIntValue());
   }

   @Test
   void streamedIndefiniteLengthObjectsAreWrittenAndReadInChunks() throws Exception
   {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ASN1IOUObject seq = new ASN1IOUObject(out, ASN1.SEQUENCE);
      seq.addComponent(new ASN1Integer(5));
      ASN1IOUObject os = new ASN1IOUObject(out, ASN1.OCTET_STRING);
      os.addComponent(new ASN1OctetString(new byte[] {1, 2}));
      os.addComponent(new ASN1OctetString(new byte[] {3}));
      os.endIOU();
      seq.endIOU();
      // Each endIOU writes 00 00 for its own object: first for the inner OCTET STRING, then for
      // the SEQUENCE.
      assertEquals("3080020105248004020102040103" + "00000000", HEX.formatHex(out.toByteArray()));

      ASN1IOUObject in = BERCoder.decodeIOU(new ByteArrayInputStream(out.toByteArray()));
      assertEquals(5, ((ASN1Integer) in.getNextComponent().getValue()).getIntValue());
      ASN1IOUObject chunks = in.getNextComponent();
      // getData returns one segment per call and null once the constructed string ends.
      // getNextComponent likewise returns null at the end of the SEQUENCE.
      assertArrayEquals(new byte[] {1, 2}, chunks.getData());
      assertArrayEquals(new byte[] {3}, chunks.getData());
      assertNull(chunks.getData());
      chunks.endIOU();
      assertNull(in.getNextComponent());
      in.endIOU();
   }

   @Test
   void brokenInputGivesTheCodersExceptions()
   {
      // Only BER decodes 3080020105, which opens an indefinite length and then stops before any
      // end-of-contents, so BER must still throw.
      for (String hex : new String[] {"", "0702", "3003070100", "06", "3080020105"})
      {
         byte[] b = HEX.parseHex(hex);
         assertThrows(CoderException.class, () -> BERCoder.decode(b), hex);
         if (!hex.startsWith("3080"))
            assertThrows(CoderException.class, () -> DERCoder.decode(b), hex);
      }
      // a length beyond the end of the input
      assertThrows(KeytoolsRuntimeException.class, () -> DERCoder.decode(HEX.parseHex("30050201")));
      assertThrows(KeytoolsRuntimeException.class, () -> BERCoder.decode(HEX.parseHex("30050201")));
      // a SEQUENCE component where only OCTET STRINGs may be
      assertThrows(CoderException.class, () -> BERCoder.decode(HEX.parseHex("248030000000")));
      // a value that is not set
      assertThrows(CoderException.class, () -> DERCoder.encode(new ASN1Integer()));
   }
}
