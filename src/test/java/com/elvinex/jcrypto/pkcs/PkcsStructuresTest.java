/*
 * Checks the PKCS structures through the DER coder: AlgorithmIdentifier encoding, equality and its
 * choice for JCA keys, the PKCS #1 RSAPrivateKey against the one inside the JDK's PKCS #8
 * encoding, Attributes as a DER-sorted SET OF, PKCS #12 password bytes, and PKCS_12 encryption
 * under each listed PBE algorithm. Expected encodings are fixed hex strings compared through HEX.
 */
package com.elvinex.jcrypto.pkcs;

import static org.junit.jupiter.api.Assertions.*;

import com.elvinex.jcrypto.asn1.*;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.Buffer;
import com.elvinex.jcrypto.utils.OIDs;

import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

/** AlgorithmIdentifier, Attributes and PKCS_1 through the DER coder. */
class PkcsStructuresTest
{
   /**
    * Lower-case hex without separators, the form the expected strings are written in.
    */
   static final HexFormat HEX = HexFormat.of();

   @Test
   void algorithmIdentifierRoundTripsAndComparesWithItsParameters() throws Exception
   {
      byte[] der = DERCoder.encode(AlgorithmIdentifier.sha1);
      assertEquals("300906052b0e03021a0500", HEX.formatHex(der));
      // Decoding and wrapping again must give an object equal to the constant, so equals compares
      // by value.
      AlgorithmIdentifier back = new AlgorithmIdentifier(DERCoder.decode(der));
      assertEquals(AlgorithmIdentifier.sha1, back);
      assertEquals(OIDs.sha1, back.getAlgorithm());
      AlgorithmIdentifier noParams = new AlgorithmIdentifier(OIDs.sha1, null);
      assertEquals("300706052b0e03021a", HEX.formatHex(DERCoder.encode(noParams)));
      // Absent and present parameters make different identifiers, so equality looks at the
      // parameters and not only the OID.
      assertNotEquals(AlgorithmIdentifier.sha1, noParams);
      assertEquals(noParams, new AlgorithmIdentifier(DERCoder.decode(DERCoder.encode(noParams))));
      assertNotEquals(AlgorithmIdentifier.sha1, AlgorithmIdentifier.md5);
      // A bare INTEGER is not an AlgorithmIdentifier SEQUENCE and is refused with ASN1Exception.
      assertThrows(ASN1Exception.class, () -> new AlgorithmIdentifier(new ASN1Integer(1)));

      KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
      kpg.initialize(1024);
      java.security.KeyPair kp = kpg.generateKeyPair();
      // A private RSA key with the SHA-256 digest OID gives sha256WithRSAEncryption with NULL
      // parameters.
      assertEquals(new AlgorithmIdentifier(OIDs.sha256WithRSAEncryption, new ASN1Null()),
         AlgorithmIdentifier.getSignatureAlgorithmIdentifier(kp.getPrivate(), OIDs.sha256));
      // Without a digest, the public key gets the SHA-1 RSA signature OID.
      assertEquals(OIDs.sha_1WithRSAEncryption,
         AlgorithmIdentifier.getSignatureAlgorithmIdentifier(kp.getPublic()).getAlgorithm());

      // PKCS #1 RSAPrivateKey: version 0 and the eight CRT values, as the JDK's PKCS #8 holds it
      RSAPrivateCrtKey key = (RSAPrivateCrtKey) kp.getPrivate();
      ASN1Object rsa = DERCoder.decode(PKCS_1.encode(key));
      // Component 8 is the ninth INTEGER, after version, n, e, d, p, q, d mod (p-1) and d mod
      // (q-1): the CRT coefficient.
      assertEquals(key.getCrtCoefficient(), ((ASN1Integer) rsa.getComponent(8)).getBigIntegerValue());
      byte[] pkcs8 = key.getEncoded();
      // PrivateKeyInfo holds version, algorithm and the key OCTET STRING, so component 2's bytes
      // are the PKCS #1 structure the JDK wrote.
      ASN1OctetString inner = (ASN1OctetString) DERCoder.decode(pkcs8).getComponent(2);
      assertArrayEquals(inner.getValue(), PKCS_1.encode(key));
   }

   @Test
   void attributesEncodeAsSetOfAttributeAndDecodeBack() throws Exception
   {
      Attributes attrs = new Attributes();
      attrs.addAttribute(OIDs.contentType, OIDs.data);
      attrs.addAttribute(OIDs.messageDigest, new ASN1OctetString(new byte[] {1, 2}));
      ASN1Object set = attrs.toASN1Object();
      assertTrue(set instanceof ASN1SetOf);
      byte[] der = DERCoder.encode(set);
      // SET OF sorted: the shorter messageDigest attribute comes before contentType
      assertEquals("312d" + "301106092a864886f70d010904310404020102"
                   + "301806092a864886f70d010903310b06092a864886f70d010701", HEX.formatHex(der));

      Attributes back = new Attributes(DERCoder.decode(der));
      // Both attributes survive decoding.
      assertEquals(2, back.getNumberAttributes());
      assertEquals(OIDs.data, back.parseAttribute(OIDs.contentType));
      // A type that was never added gives null rather than an exception.
      assertNull(back.parseAttribute(OIDs.signingTime));
      Enumeration types = back.getAttributeTypes();
      Enumeration values = back.getAttributeTypeValues();
      // The enumerations follow the decoded, sorted order, so messageDigest comes first though it
      // was added second.
      assertEquals(OIDs.messageDigest, types.nextElement());
      assertArrayEquals(new byte[] {1, 2}, ((ASN1OctetString) values.nextElement()).getValue());
      // A clone encodes to the same bytes, so it keeps both attributes in order.
      assertArrayEquals(der, DERCoder.encode((Attributes) back.clone()));
   }

   @Test
   void pkcs12PasswordsAreBmpStringsWithTerminatorAndEmptyStaysEmpty() throws Exception
   {
      // Each character becomes two big-endian bytes and two zero bytes end it: three characters
      // give 8 bytes, with the accented letter as 00e9.
      assertEquals("0061006200e90000", HEX.formatHex(PKCS_12.getPassPhraseBytes(new Buffer("ab\u00e9"))));
      // Null and empty passwords give no bytes at all, not even the terminator.
      assertEquals(0, PKCS_12.getPassPhraseBytes(null).length);
      assertEquals(0, PKCS_12.getPassPhraseBytes(new Buffer("")).length);
   }

   @Test
   void pkcs12EncodeDecodesWithEveryPbeAlgorithmAndAWrongPasswordGivesNoData() throws Exception
   {
      com.elvinex.jcrypto.JCryptoInit.init();
      byte[] data = "the data to protect".getBytes();
      ASN1ObjectIdentifier[] algorithms = {OIDs.pbeWithSHA1And3_KeyTripleDES_CBC, OIDs.pbeWithSHA1And2_KeyTripleDES_CBC,
         OIDs.pbeWithSHA1And128BitRC4, OIDs.pbeWithSHA1And40BitRC4, OIDs.pbeWithSHA1And128BitRC2_CBC,
         OIDs.pbeWithSHA1And40BitRC2_CBC, OIDs.pbeWithMD2AndDES_CBC, OIDs.pbeWithMD5AndDES_CBC};
      for (ASN1ObjectIdentifier algorithm : algorithms)
      {
         byte[] encrypted = PKCS_12.encode(new Buffer("secret"), data, algorithm);
         assertArrayEquals(data, PKCS_12.decode(new Buffer("secret"), encrypted), algorithm.toString());
         try
         {
            // A wrong password may be refused with PKCSException or may decrypt to other bytes,
            // for instance under RC4, which has no padding to check; either passes, and only
            // getting the original data back fails.
            assertFalse(Arrays.equals(data, PKCS_12.decode(new Buffer("wrong"), encrypted)), algorithm.toString());
         }
         catch (PKCSException refused)
         {
         }
      }
   }
}
