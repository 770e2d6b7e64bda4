package com.elvinex.jpkiplus.crs;

import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.Utils;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509CertRequest;

/**
 * The content of a CRS (Certificate Request Syntax) PKCSReq message: the PKCS #10
 * certificate request of the end entity and the optional registration information,
 * URL-encoded <code>name=value&amp;...</code> pairs.
 * <pre>
 *   PKCSReq ::= SEQUENCE {
 *      endEntityInfo   CertificationRequest,
 *      regInfo         OCTET STRING OPTIONAL }
 * </pre>
 * Its DER encoding is the Data of the signed PKCS #7 that carries the messageType
 * PKCSReq (19).
 *
 * @see com.elvinex.jpkiplus.transporter.CRSTransporter
 */
public class PKCSReq
{
  private JCRYPTO_X509CertRequest certRequest;
  private String regInfo;

  /**
   * Constructs the PKCSReq content.
   * @param certRequest The signed PKCS #10 certificate request.
   * @param regInfo The URL-encoded registration information, or null for none.
   */
  public PKCSReq(JCRYPTO_X509CertRequest certRequest, String regInfo)
  {
    // Both are kept by reference, so toDER encodes them as they are at the time of the call.
    this.certRequest = certRequest;
    this.regInfo = regInfo;
  }

  /**
   * Returns the DER encoding of this PKCSReq.
   * @exception Exception The certificate request could not be encoded.
   * @return The DER encoded PKCSReq.
   */
  public byte[] toDER() throws Exception
  {
    ASN1Sequence pkcsReq = new ASN1Sequence();
    pkcsReq.addComponent(certRequest);
    // A null regInfo leaves out the OPTIONAL field, while an empty string still encodes an empty
    // OCTET STRING.
    if (regInfo != null)
      pkcsReq.addComponent(new ASN1OctetString(Utils.toBytes(regInfo)));
    // Encoded afresh on every call, and nothing is cached.
    return DERCoder.encode(pkcsReq);
  }
}
