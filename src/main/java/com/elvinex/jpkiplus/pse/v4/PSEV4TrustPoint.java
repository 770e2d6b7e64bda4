/*
 * Reads and writes one trust point as a DER SEQUENCE holding a name string followed by either an
 * X.509 certificate or an octet-string fingerprint. fromInputStream copies the whole outer
 * SEQUENCE off the counting stream into a buffer, reads the name as a T61String or a BMPString,
 * then picks the second element by its tag: a SEQUENCE becomes the certificate, anything else is
 * decoded as the fingerprint. The useBmpString flag, set only when a BMPString name is read, makes
 * toOutputStream write the name back in that same string type.
 */
package com.elvinex.jpkiplus.pse.v4;

import com.elvinex.jcrypto.asn1.ASN1BMPString;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.asn1.ASN1T61String;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.ASN1Util;
import com.elvinex.jcrypto.utils.ByteCountingInputStream;
import com.elvinex.jpkiplus.pse.TrustPoint;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public class PSEV4TrustPoint
  implements TrustPoint
{
  private X509Certificate certificate;
  private String name;
  private byte[] fingerPrint;
  /**
   * Records the name's string type so re-encoding keeps it; false means T61String is written.
   */
  private boolean useBmpString = false;

  public X509Certificate getCertificate()
  {
    return this.certificate;
  }

  public byte[] getFingerPrint() {
    return this.fingerPrint;
  }

  public String getName() {
    return this.name;
  }

  public void fromInputStream(ByteCountingInputStream pByteCountingInputStream) throws IOException, CoderException, ASN1Exception
  {
    int lTag = pByteCountingInputStream.read();
    // Tag 48 (0x30) is a DER SEQUENCE.
    ASN1Util.assertTag(48, lTag);

    // The mark/reset pairs let the length octets be read once to count them and once for their
    // value, leaving them unread so they can be copied into the buffer along with the body.
    pByteCountingInputStream.mark(16);
    int lLenLength = ASN1Util.getLengthOfLength(pByteCountingInputStream);

    pByteCountingInputStream.reset();
    pByteCountingInputStream.mark(16);
    int lLength = ASN1Util.getLength(pByteCountingInputStream);
    pByteCountingInputStream.reset();

    // The buffer holds tag, length octets and body; for example, length octets 82 01 2C give a
    // body of 300 bytes and a buffer of 1 + 3 + 300 = 304 bytes.
    byte[] lSeqBuffer = new byte[1 + lLenLength + lLength];
    // Filling starts at offset 1 because the tag was already consumed; the next line puts it back
    // so the buffer is one complete DER encoding.
    ASN1Util.readFully(pByteCountingInputStream, lSeqBuffer, 1, lLenLength + lLength);
    lSeqBuffer[0] = ((byte)lTag);

    ByteArrayInputStream lBais = new ByteArrayInputStream(lSeqBuffer);
    lBais.mark(16);
    ASN1Util.assertTag(48, lBais.read());
    // Skips the outer header so the stream is positioned at the first element.
    ASN1Util.getLength(lBais);

    // Marked before the tag so the chosen decoder can reset and decode the whole element, tag
    // included.
    lBais.mark(16);
    lTag = lBais.read();
    // Tag 20 is T61String and tag 30 is BMPString; with any other tag, no name is read.
    if (ASN1Util.checkTag(20, lTag))
    {
      ASN1Util.getLength(lBais);
      lBais.reset();
      this.name = ((ASN1T61String)DERCoder.decode(lBais)).getValue();
    }
    else if (ASN1Util.checkTag(30, lTag))
    {
      ASN1Util.getLength(lBais);
      lBais.reset();
      this.name = ((ASN1BMPString)DERCoder.decode(lBais)).getValue();
      this.useBmpString = true;
    }

    // Peeks at the second element's tag without consuming it.
    lBais.mark(16);
    lTag = lBais.read();
    lBais.reset();
    if (ASN1Util.checkTag(48, lTag))
    {
      // The tag is consumed and the certificate's length is measured the same way as the outer
      // SEQUENCE, so its full encoding can be copied out for JCRYPTO_X509Certificate.
      lTag = lBais.read();
      lBais.mark(16);
      lLenLength = ASN1Util.getLengthOfLength(lBais);
      lBais.reset();

      lBais.mark(16);
      lLength = ASN1Util.getLength(lBais);
      lBais.reset();

      byte[] lCertBuffer = new byte[1 + lLenLength + lLength];
      lCertBuffer[0] = ((byte)lTag);
      ASN1Util.readFully(lBais, lCertBuffer, 1, lLenLength + lLength);

      this.certificate = new JCRYPTO_X509Certificate(lCertBuffer);
    }
    else
    {
      // A second element of another ASN.1 type makes this cast throw ClassCastException.
      ASN1OctetString lOS = (ASN1OctetString)DERCoder.decode(lBais);
      this.fingerPrint = lOS.getValue();
    }
  }

  public boolean hasCertificate() {
    return this.certificate != null;
  }

  public boolean hasFingerPrint()
  {
    return this.fingerPrint != null;
  }

  public void setCertificate(X509Certificate pX509Certificate)
  {
    this.certificate = pX509Certificate;
  }

  public void setFingerPrint(byte[] pFingerPrint)
  {
    // Stores a copy, so later changes to the caller's array don't alter this trust point; a null
    // argument throws NullPointerException.
    this.fingerPrint = (pFingerPrint.clone());
  }

  public void setName(String pName)
  {
    this.name = pName;
  }

  public void toOutputStream(OutputStream pOutputStream) throws ASN1Exception, CertificateException
  {
    ASN1Sequence lSeq = new ASN1Sequence();

    if (this.useBmpString)
      lSeq.addComponent(new ASN1BMPString(this.name));
    else {
      lSeq.addComponent(new ASN1T61String(this.name));
    }

    // If a certificate is set, it is written and the fingerprint is not.
    if (hasCertificate())
    {
      lSeq.addComponent(JCRYPTO_X509Certificate.cast(this.certificate).toASN1Object());
    }
    else
    {
      lSeq.addComponent(new ASN1OctetString(this.fingerPrint));
    }
    try
    {
      pOutputStream.write(DERCoder.encode(lSeq));
    }
    catch (CoderException ce)
    {
      // The stream's IOException is rethrown unchecked because this method does not declare it.
      throw new CertificateException("Encoding of trust point failed", ce);
    }
    catch (IOException ioe)
    {
      throw new UncheckedIOException(ioe);
    }
  }

  public String toString()
  {
    // When both are set, both labels appear with no separator between them.
    String lString = new StringBuffer("TrustPoint{").append(this.name).append(",").append(hasFingerPrint() ? "Contains Certificate FingerPrint" : "").append(hasCertificate() ? "Contains Certificate" : "").append("}").toString();

    return lString;
  }
}
