/*
 * Wraps an X.509 certificate as a PKCS #12 certificate bag value. That value is a SEQUENCE of the
 * X.509 certificate type identifier and the DER certificate in an OCTET STRING under explicit tag
 * 0. Certificates passed in are converted with JCRYPTO_X509Certificate.cast, and decoding builds a
 * JCRYPTO_X509Certificate from the stored bytes, so getCert returns that type either way.
 */
package com.elvinex.jpkiplus.pkcs12.safebagcontent;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.pkcs12.SafeBag;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public class CertBag extends SafeBag {
  private JCRYPTO_X509Certificate cert = null;

  public CertBag() {
    super(OIDs.certBag);
  }

  public CertBag(ASN1Object data) throws ASN1Exception {
    super(OIDs.certBag);
    fromASN1Object(data);
  }

  public CertBag(X509Certificate cert) {
    super(OIDs.certBag);
    setCert(cert);
  }

  protected void decodeContent(ASN1Object data) throws ASN1Exception {
    ASN1Sequence seq = (ASN1Sequence) data;

    // Only X.509 certificates are accepted, and any other type fails before the value is read.
    if (!seq.getComponent(0).equals(OIDs.x509Certificate)) {
      throw new ASN1Exception(
        "CertBag::fromASN1Exception - this PKCS #12 CertBag implementation " +
        "only supports X.509 type cerificates."
      );
    }

    try {
      ASN1OctetString ostring = (ASN1OctetString)
        DERCoder.decodeExplicit(
          seq.getComponent(1)
        );
      byte[] cert = ostring.getValue();
      try { 
        this.cert = new JCRYPTO_X509Certificate(cert);
      } catch (Exception e) {
        throw e;
      }
    } catch (Exception e) {
      // Any failure, from a wrong component type to certificate bytes that cannot be parsed,
      // becomes an ASN1Exception.
      throw new ASN1Exception(e);
    }
  }

  protected ASN1Object encodeContent() throws ASN1Exception {
    ASN1Sequence seq = new ASN1Sequence();
    seq.addComponent(OIDs.x509Certificate);
    try {
      // Without a certificate, only the type identifier is added to the sequence.
      if (cert != null) {
        seq.addComponent(new ASN1OctetString(cert.getEncoded()));
      }
      seq.setComponentExplicit(1, 0);
    } catch (Exception e) {
      throw new ASN1Exception(e);
    }
    return seq;
  }

  public JCRYPTO_X509Certificate getCert() {
    return cert;
  }

  /**
   * A CertificateException from the conversion is rethrown as an unchecked ClassCastException, so
   * the X509Certificate constructor declares no checked exception.
   */
  public void setCert(X509Certificate cert) {
    try {
    this.cert = JCRYPTO_X509Certificate.cast(cert);
    }
    catch (CertificateException e)
    {
      throw new ClassCastException(e.toString());
    }
  }

  public String toString() {
    String res = "";

    res += "CertBag:\n";
    // The null check keeps an empty bag from printing the text null.
    if (cert != null) {
      res += cert;
    }

    return res;
  }
}
