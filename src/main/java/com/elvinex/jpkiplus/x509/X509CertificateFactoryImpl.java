/*
 * Implements the X.509 CertificateFactorySpi on top of DERReader. The single-item methods read one
 * labelled item and parse it into a JCRYPTO_X509Certificate or JCRYPTO_X509CRL. The collection
 * methods read one element first. If its content starts with an OBJECT IDENTIFIER, they treat the
 * input as PKCS#7 SignedData and return the certificates or CRLs it holds; otherwise they parse
 * items until the stream ends. Every error other than end of stream is wrapped in the CRLException
 * or CertificateException that the SPI declares.
 */
package com.elvinex.jpkiplus.x509;

import com.elvinex.jpkiplus.pkcs7.content.SignedData;
import com.elvinex.jpkiplus.utils.DERReader;

import java.io.EOFException;
import java.io.InputStream;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactorySpi;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class X509CertificateFactoryImpl extends CertificateFactorySpi {
   /**
    * These are the label and marker strings that the read and check calls pass to DERReader.
    */
   private static final String certificateHeader = " CERTIFICATE-----";
   private static final String crlHeader = " CRL-----";
   private static final String pkcs7Marker = "7";

   public CRL engineGenerateCRL(InputStream stream) throws CRLException {
      try {
         DERReader reader = new DERReader(stream);
         byte[] encoded = reader.read(" CRL-----");
         // Reading and parsing failures alike end up in the catch below and become a CRLException.
         return new JCRYPTO_X509CRL(encoded);
      } catch (Exception e) {
         throw new CRLException((new StringBuffer()).append("Error decoding X.509 CRL: ").append(e).toString());
      }
   }

   public Collection engineGenerateCRLs(InputStream stream) throws CRLException {
      ArrayList crls = new ArrayList();
      DERReader reader = new DERReader(stream);

      try {
         byte[] encoded = reader.read();
         // A PKCS#7 ContentInfo starts with its contentType OBJECT IDENTIFIER, while a bare CRL
         // starts with a nested SEQUENCE, so this first element decides the format.
         if (startsWithObjectId(encoded, 0, encoded.length)) {
            reader.check("7");
            SignedData signedData = new SignedData(encoded);
            crls.addAll(signedData.getCrls());
         } else {
            // reads CRLs until the stream ends with an EOFException
            for(reader.check(" CRL-----"); true; encoded = reader.read(" CRL-----")) {
               JCRYPTO_X509CRL crl = new JCRYPTO_X509CRL(encoded);
               crls.add(crl);
            }
         }
      } catch (EOFException e) {
         ;
      } catch (Exception e) {
         throw new CRLException((new StringBuffer()).append("Error decoding X.509 CRLs: ").append(e).toString());
      }

      return crls;
   }

   public Certificate engineGenerateCertificate(InputStream stream) throws CertificateException {
      try {
         DERReader reader = new DERReader(stream);
         byte[] encoded = reader.read(" CERTIFICATE-----");
         return new JCRYPTO_X509Certificate(encoded);
      } catch (Exception e) {
         throw new CertificateException((new StringBuffer()).append("Error decoding X.509 certificate: ").append(e).toString());
      }
   }

   public Collection engineGenerateCertificates(InputStream stream) throws CertificateException {
      ArrayList certificates = new ArrayList();
      DERReader reader = new DERReader(stream);

      try {
         byte[] encoded = reader.read();
         // The same OBJECT IDENTIFIER test as in engineGenerateCRLs separates a PKCS#7 bundle from
         // a run of bare certificates.
         if (startsWithObjectId(encoded, 0, encoded.length)) {
            reader.check("7");
            SignedData signedData = new SignedData(encoded);
            JCRYPTO_X509Certificate[] signedCertificates = signedData.getCertificates().getCertificates();

            for(int i = 0; i < signedCertificates.length; ++i) {
               certificates.add(signedCertificates[i]);
            }
         } else {
            // reads certificates until the stream ends with an EOFException
            for(reader.check(" CERTIFICATE-----"); true; encoded = reader.read(" CERTIFICATE-----")) {
               JCRYPTO_X509Certificate certificate = new JCRYPTO_X509Certificate(encoded);
               certificates.add(certificate);
            }
         }
      } catch (EOFException e) {
         ;
      } catch (Exception e) {
         throw new CertificateException((new StringBuffer()).append("Error decoding X.509 certificates: ").append(e).toString());
      }

      return certificates;
   }

   // Number of bytes taken by the DER length field at the given offset, or -1 past the end of the data.
   static int lengthFieldSize(byte[] data, int offset) {
      if (offset >= data.length) {
         return -1;
      } else {
         int lengthByte = data[offset] & 255;
         // Short form takes one byte, and long form takes one byte plus the count in its low bits.
         // For example, 0x30 gives 1, and 0x82 gives 1 + 130 - 128 = 3.
         return lengthByte < 128 ? 1 : 1 + lengthByte - 128;
      }
   }

   // Whether the first element inside the outer tag and length is an OBJECT IDENTIFIER (tag 6).
   static boolean startsWithObjectId(byte[] data, int offset, int length) {
      // offset + 1 skips a single tag byte. For 30 82 01 0A 06 ..., lengthSize is 3 and
      // contentOffset is 4, where 06 gives true.
      int lengthSize = lengthFieldSize(data, offset + 1);
      int contentOffset = offset + 1 + lengthSize;
      // The length test comes first in the &&, so data[contentOffset] is read only when some
      // content follows the tag and length.
      return length > 1 + lengthSize && data[contentOffset] == 6;
   }
}
