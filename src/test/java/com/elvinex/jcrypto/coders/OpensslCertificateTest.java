package com.elvinex.jcrypto.coders;

import static org.junit.jupiter.api.Assertions.*;

import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1String;
import com.elvinex.jcrypto.asn1.ASN1Time;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;

/**
 * A certificate made by openssl (EC P-256, UTF8String and IA5String names, UTCTime and
 * GeneralizedTime validity, extensions) read and written by the project's coders.
 */
class OpensslCertificateTest
{
   @Test
   void opensslCertificateDecodesAndReencodesByteForByte() throws Exception
   {
      byte[] der;
      try (InputStream in = getClass().getResourceAsStream("openssl-cert.der"))
      {
         der = in.readAllBytes();
      }
      // Byte-for-byte equality means every length form and string type openssl wrote survives
      // decoding and encoding.
      assertArrayEquals(der, DERCoder.encode(DERCoder.decode(der)));
      assertArrayEquals(der, DERCoder.encode(BERCoder.decode(der)));

      X509Certificate jdk = (X509Certificate) CertificateFactory.getInstance("X.509")
         .generateCertificate(new ByteArrayInputStream(der));
      ASN1Object tbs = DERCoder.decode(der).getComponent(0);
      // Version is [0] EXPLICIT INTEGER; the value 2 means v3, since X.509 versions count from
      // zero.
      assertEquals(2, ((com.elvinex.jcrypto.asn1.ASN1Integer)
         DERCoder.decodeExplicit(tbs.getComponent(0))).getIntValue());
      assertEquals(jdk.getSerialNumber(),
         ((com.elvinex.jcrypto.asn1.ASN1Integer) tbs.getComponent(1)).getBigIntegerValue());
      // Component 4 is validity. The JDK's reading of both the UTCTime and the GeneralizedTime
      // must match ASN1Time's.
      assertEquals(jdk.getNotBefore(), ((ASN1Time) tbs.getComponent(4).getComponent(0)).getTimeValue());
      assertEquals(jdk.getNotAfter(), ((ASN1Time) tbs.getComponent(4).getComponent(1)).getTimeValue());
      // subject CN (UTF8String with a non-ASCII character) and emailAddress (IA5String)
      ASN1Object subject = tbs.getComponent(5);
      // Each RDN is a SET holding one AttributeTypeAndValue, whose component 1 is the value. The
      // indexes 2 and 3 follow the attribute order in the resource file.
      assertEquals("J\u00fcrgen", ((ASN1String) subject.getComponent(2).getComponent(0).getComponent(1)).getValue());
      assertEquals("test@example.org", ((ASN1String) subject.getComponent(3).getComponent(0).getComponent(1)).getValue());
      // the extensions [3] EXPLICIT, decoded and built again from their parts
      ASN1Object extensions = tbs.getComponent(7);
      ASN1Object inner = DERCoder.decodeExplicit(extensions);
      // Clearing the stored bytes makes the encode below rebuild the extensions from their
      // components.
      inner.setBERBytes(null);
      assertArrayEquals(extensions.getBERBytes(), DERCoder.encode(inner));
   }
}
