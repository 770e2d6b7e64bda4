/*
 * Tests DER encoding of each supported ASN.1 type and structure against fixed hex. roundTrip also
 * requires that DER and BER decoding both re-encode to identical bytes. Further tests cover time
 * values, tagging, CHOICE, ANY and SET ordering.
 */
package com.elvinex.jcrypto.coders;

import static org.junit.jupiter.api.Assertions.*;

import com.elvinex.jcrypto.asn1.*;
import com.elvinex.jcrypto.utils.OIDs;

import java.math.BigInteger;
import java.util.Date;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

/** DER encoding and decoding of every ASN.1 type through the project's own coders. */
class DERCoderTest
{
   static final HexFormat HEX = HexFormat.of();

   /** Encodes o, checks the X.690 bytes, and that DER and BER decoding give them back. */
   static ASN1Object roundTrip(ASN1Object o, String expectedHex) throws Exception
   {
      byte[] der = DERCoder.encode(o);
      assertEquals(expectedHex, HEX.formatHex(der), o.toDetailedString());
      ASN1Object decoded = DERCoder.decode(der);
      // Re-encoding must give the same bytes whether the object came from the DER decoder or the
      // BER decoder.
      assertArrayEquals(der, DERCoder.encode(decoded));
      assertArrayEquals(der, DERCoder.encode(BERCoder.decode(der)));
      // Objects with a context tag get only the byte checks. Untagged objects must also compare
      // equal to what was decoded.
      assertTrue(ASN1.compare(o, decoded) || o.taggedContext() != 0, o.toDetailedString());
      return decoded;
   }

   @Test
   void everyUniversalTypeEncodesAsX690AndDecodesBack() throws Exception
   {
      roundTrip(new ASN1Integer(0), "020100");
      roundTrip(new ASN1Integer(127), "02017f");
      // 128 needs a leading 00 byte: 80 alone has its top bit set and would read as negative. 127
      // fits in one byte.
      roundTrip(new ASN1Integer(128), "02020080");
      roundTrip(new ASN1Integer(new BigInteger("123456789012345678901234567890")),
                "020d018ee90ff6c373e0ee4e3f0ad2");
      // Decoding 00 ff ff must drop the sign byte and give 65535.
      assertEquals(65535, ((ASN1Integer) DERCoder.decode(HEX.parseHex("020300ffff"))).getIntValue());
      roundTrip(new ASN1Boolean(true), "0101ff");
      roundTrip(new ASN1Boolean(false), "010100");
      roundTrip(new ASN1Null(), "0500");
      ASN1Null taggedNull = new ASN1Null();
      taggedNull.setImplicit(0);
      assertEquals("8000", HEX.formatHex(DERCoder.encode(taggedNull)));
      taggedNull.setExplicit(1);
      // setExplicit after setImplicit gives the explicit form: constructed [1] (a1) wrapping the
      // full NULL encoding 05 00.
      roundTrip(taggedNull, "a1020500");
      // OCSPNoCheck's extension value is a DER NULL wrapped in an OCTET STRING: 04 02 05 00.
      assertEquals("04020500", HEX.formatHex(DERCoder.encode(
            new com.elvinex.jpkiplus.x509.extensions.OCSPNoCheck().getExtensionValue())));
      roundTrip(new ASN1ObjectIdentifier("1.2.840.113549.1.1.11"), "06092a864886f70d01010b");
      // Arcs above 127 are written base-128, with the top bit marking continuation. After 2a for
      // 1.2 (40 * 1 + 2 = 42), 128 becomes 81 00 and 16385 = 16384 + 1 becomes 81 80 01.
      roundTrip(new ASN1ObjectIdentifier("1.2.128.16385"), "06062a8100818001");
      // With 5 unused bits, only the top three bits of a0 (1 0 1) are significant.
      roundTrip(new ASN1BitString(new byte[] {(byte) 0xA0}, 5), "030205a0");
      roundTrip(new ASN1OctetString(new byte[] {1, 2, 3}), "0403010203");
      roundTrip(new ASN1Enumerated(3), "0a0103");
      // 300 encodes as 01 2c. 256 encodes as 01 00, which checks that a zero low byte is kept.
      roundTrip(new ASN1Enumerated(300), "0a02012c");
      roundTrip(new ASN1Enumerated(256), "0a020100");
      roundTrip(new ASN1PrintableString("Hi 1"), "1304486920" + "31");
      roundTrip(new ASN1IA5String("a@b"), "1603614062");
      // Here é becomes the single byte e9. In UTF8String it becomes c3 a9, and BMPString writes €
      // as the two bytes 20 ac.
      roundTrip(new ASN1T61String("t\u00e9"), "140274e9");
      roundTrip(new ASN1VisibleString("vis"), "1a03766973");
      roundTrip(new ASN1UTF8String("\u00e9"), "0c02c3a9");
      roundTrip(new ASN1BMPString("\u20ac"), "1e0220ac");
      // UniversalString uses four bytes per character. 0001f600 lies above the 16-bit range, so
      // the Java string holds it as a surrogate pair.
      ASN1UniversalString u = (ASN1UniversalString) DERCoder.decode(HEX.parseHex("1c040001f600"));
      assertEquals("\ud83d\ude00", u.getValue());
      assertEquals("1c040001f600", HEX.formatHex(DERCoder.encode(u)));
      ASN1NumericString n = (ASN1NumericString) DERCoder.decode(HEX.parseHex("1203313233"));
      assertEquals("123", n.getValue());
      roundTrip(new ASN1GeneralizedTime(new Date(0)), "180f31393730303130313030303030305a");
      // For this instant ASN1Time.getTime picks UTCTime (tag 17) with a two-digit year, while
      // ASN1GeneralizedTime writes a four-digit year.
      roundTrip(ASN1Time.getTime(new Date(0)), "170d3730303130313030303030305a");
   }

   @Test
   void timesFollowTheRfc5280YearRuleAndParseTheShorterForms() throws Exception
   {
      Date y2049 = new Date(2524607999000L);   // 2049-12-31 23:59:59 UTC
      Date y2050 = new Date(2524608000000L);   // 2050-01-01 00:00:00 UTC
      // getTime gives UTCTime up to two-digit year 49 and switches to GeneralizedTime at the first
      // second of year 50. The UTCTime value converts back exactly.
      assertEquals("491231235959Z", ASN1Time.getTime(y2049).getValue());
      assertEquals("20500101000000Z", ASN1Time.getTime(y2050).getValue());
      assertEquals(y2049, ASN1Time.getTime(y2049).getTimeValue());
      ASN1UTCTime utc = new ASN1UTCTime();
      utc.setValue("5001010000Z");              // no seconds, 1950
      // A UTCTime without seconds parses, and two-digit year 50 falls in the earlier century, so
      // the millisecond count is negative.
      assertEquals(-631152000000L, utc.getTimeValue().getTime());
      ASN1GeneralizedTime g = new ASN1GeneralizedTime();
      g.setValue("20500101010000.5+0100");
      // Both the +0100 offset and the .5 fraction apply: 01:00 local at +0100 is midnight UTC,
      // plus 500 ms.
      assertEquals(y2050.getTime() + 500, g.getTimeValue().getTime());
      g.setValue("2050010100000Z");
      // Thirteen digits leave the seconds one digit short. setValue accepts the string, but
      // getTimeValue rejects it.
      assertThrows(ASN1Exception.class, g::getTimeValue);
   }

   @Test
   void structuresTagsChoiceAndAnyRoundTrip() throws Exception
   {
      ASN1Sequence seq = new ASN1Sequence();
      seq.addComponent(new ASN1Integer(1));
      ASN1Integer explicit = new ASN1Integer(7);
      explicit.setExplicit(0);
      seq.addComponent(explicit);
      ASN1IA5String implicit = new ASN1IA5String("ab");
      implicit.setImplicit(1);
      seq.addComponent(implicit);
      ASN1Sequence inner = new ASN1Sequence();
      inner.addComponent(new ASN1Boolean(true));
      inner.setImplicit(2);
      seq.addComponent(inner);
      // SET OF: DER sorts the encodings, both of the same type
      ASN1SetOf set = new ASN1SetOf(ASN1.INTEGER);
      set.addComponent(new ASN1Integer(2));
      set.addComponent(new ASN1Integer(1));
      seq.addComponent(set);
      // NULL is added first, but the SET encodes BOOLEAN (tag 01) before NULL (tag 05).
      ASN1Set mixed = new ASN1Set();
      mixed.addComponent(new ASN1Null());
      mixed.addComponent(new ASN1Boolean(false));
      seq.addComponent(mixed);
      ASN1Choice choice = new ASN1Choice();
      choice.setValue(new ASN1Integer(5));
      // The CHOICE carries the explicit tag itself, so [3] (a3) wraps the chosen INTEGER.
      // decodeExplicitChoice unwraps it later.
      choice.setExplicit(3);
      seq.addComponent(choice);
      // ASN1Any adds no bytes of its own: the OCTET STRING appears as 04 01 09.
      seq.addComponent(new ASN1Any(new ASN1OctetString(new byte[] {9})));
      ASN1SequenceOf seqOf = new ASN1SequenceOf(ASN1.OBJECT_IDENTIFIER);
      seqOf.addComponent(new ASN1ObjectIdentifier("2.5.4.3"));
      seq.addComponent(seqOf);

      // The outer length 2f is the 47 content bytes. The implicit [1] IA5String becomes primitive
      // 81, and the implicit [2] SEQUENCE becomes constructed a2.
      ASN1Object decoded = roundTrip(seq, "302f" + "020101" + "a003020107" + "81026162"
         + "a2030101ff" + "3106020101020102" + "3105010100" + "0500" + "a303020105" + "040109"
         + "30050603550403");
      // components are stored as clones: tags still compare equal, a SET OF stays an ASN1SetOf
      assertEquals(ASN1.INTEGER, decoded.getComponent(0).getTag());
      assertTrue(decoded.getComponent(4) instanceof ASN1SetOf);
      assertEquals(7, ((ASN1Integer) DERCoder.decodeExplicit(decoded.getComponent(1))).getIntValue());
      assertEquals("ab", ((ASN1String) DERCoder.decodeImplicit(decoded.getComponent(2), ASN1.IA5String)).getValue());
      ASN1Object innerBack = DERCoder.decodeImplicit(decoded.getComponent(3), ASN1.SEQUENCE);
      assertTrue(((ASN1Boolean) innerBack.getComponent(0)).getValue());
      // Even after decodeImplicit, the inner SEQUENCE re-encodes with a2, so it keeps its context
      // tag.
      assertEquals("a2030101ff", HEX.formatHex(DERCoder.encode(innerBack)));
      assertEquals(5, ((ASN1Integer) DERCoder.decodeExplicitChoice(decoded.getComponent(6)).getValue()).getIntValue());
      // a tagged OID decoded equal to a registered constant leaves that constant untagged
      ASN1Object taggedOid = DERCoder.decode(HEX.parseHex("300788052b0e03021a")).getComponent(0);
      assertEquals(OIDs.sha1, DERCoder.decodeImplicit(taggedOid, ASN1.OBJECT_IDENTIFIER));
      // Encoding the constant after that lookup must still give the universal 06 tag.
      assertEquals("06052b0e03021a", HEX.formatHex(DERCoder.encode(OIDs.sha1)));
   }
}
