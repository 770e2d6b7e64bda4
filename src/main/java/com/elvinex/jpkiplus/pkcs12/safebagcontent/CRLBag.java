/*
 * Wraps an X509CRL as a PKCS #12 CRL bag value. That value is a SEQUENCE of the X.509 CRL type
 * identifier and the CRL's DER bytes in an OCTET STRING under explicit tag 0. Decoding rejects any
 * other CRL type and rebuilds the CRL with JCRYPTO_X509CRL from those bytes.
 */
package com.elvinex.jpkiplus.pkcs12.safebagcontent;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.pkcs12.SafeBag;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509CRL;

import java.security.cert.X509CRL;

public class CRLBag extends SafeBag {
  private X509CRL crl = null;

  public CRLBag() {
    super(OIDs.crlBag);
  }

  public CRLBag(ASN1Object data) throws ASN1Exception {
    super(OIDs.crlBag);
    fromASN1Object(data);
  }

  public CRLBag(X509CRL crl) {
    super(OIDs.crlBag);
    setCRL(crl);
  }

  protected void decodeContent(ASN1Object data) throws ASN1Exception {
    ASN1Sequence seq = (ASN1Sequence) data;
    // Only the X.509 CRL type is accepted, and any other type fails before the value is read.
    if (!seq.getComponent(0).equals(OIDs.x509Crl)) {
      throw new ASN1Exception(
        "CRLBag::fromASN1Exception - this PKCS #12 CRLBag implementation " +
        "only supports X.509 type revocation lists."
      );
    }

    try {
      // The CRL value is explicitly tagged, as encodeContent writes it, so the tag is stripped first.
      ASN1OctetString os = (ASN1OctetString) DERCoder.decodeExplicit(seq.getComponent(1));
      crl = new JCRYPTO_X509CRL(os.getValue());
    } catch (Exception e) {
      // Tag decoding failures, wrong ASN.1 types and CRL parsing errors all surface as
      // ASN1Exception.
      throw new ASN1Exception(e);
    }
  }

  protected ASN1Object encodeContent() throws ASN1Exception {
    ASN1Sequence seq = new ASN1Sequence();
    seq.addComponent(OIDs.x509Crl);
    try {
      // When no CRL is set, the call on a null crl throws here, and the catch below wraps it as
      // ASN1Exception.
      seq.addComponent(new ASN1OctetString(crl.getEncoded()));
      // Marks component 1, the OCTET STRING, as explicit tag 0, which is the form decodeContent
      // unwraps.
      seq.setComponentExplicit(1, 0);
    } catch (Exception e) {
      throw new ASN1Exception(e);
    }
    return seq;
  }

  public X509CRL getCRL() {
    return crl;
  }

  public void setCRL(X509CRL value) {
    crl = value;
  }

  public String toString() {
    String res = "";

    res += "X509CRLBag:\n";
    // A null CRL prints as the text null.
    res += crl;

    return res;
  }
}
