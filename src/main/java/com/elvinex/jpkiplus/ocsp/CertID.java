package com.elvinex.jpkiplus.ocsp;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;

/**
 *  This class represents an object of the type CertID as 
 *  defined by ASN.1 in the RFC 2560.
 *  <pre>
 *
 *         CertID          ::=     SEQUENCE {
 *           hashAlgorithm       AlgorithmIdentifier,
 *           issuerNameHash      OCTET STRING, -- Hash of Issuer's DN
 *           issuerKeyHash       OCTET STRING, -- Hash of Issuers public key
 *           serialNumber        CertificateSerialNumber }
 *  </pre>
 */
public class CertID implements ASN1Interface {

  ////////////////////////////////////////////////////////////////////////
  // DATA MEMBERS
  ////////////////////////////////////////////////////////////////////////
  private AlgorithmIdentifier hashAlgorithm;
  private byte[]              issuerNameHash;
  private byte[]              issuerKeyHash;
  private byte[]              serialNumber;


  ////////////////////////////////////////////////////////////////////////
  // CONSTRUCTORS
  ////////////////////////////////////////////////////////////////////////

  /**
   * Default constructor - to decode into.
   */
  public CertID() {
    hashAlgorithm = new AlgorithmIdentifier();
  }


  /**
   * Constructor
   * Identifies a certificate by the hashes of its issuer's name and
   * public key, made with the given digest, and its serial number.
   */
  public CertID(X509Certificate cert, 
                X509Certificate issuer, 
                AlgorithmIdentifier hashAlg) throws Exception {

    // The JCA digest name comes from the algorithm OID, so an OID with no name or no provider
    // makes the constructor throw.
    MessageDigest md = MessageDigest.getInstance(
                                OIDs.getStringFromOID(hashAlg.getAlgorithm()));

    hashAlgorithm  = hashAlg;
    // The name hash is taken over the DER of the issuer field of cert's own TBSCertificate, so it
    // matches the bytes as they are encoded in that certificate.
    issuerNameHash = md.digest(DERCoder.encode(JCRYPTO_X509Certificate.cast(cert)
                                .getASNTBSCertificate().issuer()));
    // digest() resets the MessageDigest, so the same instance can make this second hash. The key
    // hash covers the bytes that getSubjectPublicKeyByte returns for the issuer.
    issuerKeyHash  = md.digest(JCRYPTO_X509Certificate.cast(issuer)
                                .getSubjectPublicKeyInfo().getSubjectPublicKeyByte());
    // This is a big-endian two's-complement array. A serial of 128 gives 00 80, and new BigInteger
    // in toASN1Object reads it back as 128.
    serialNumber   = cert.getSerialNumber().toByteArray();
  }


  ////////////////////////////////////////////////////////////////////////
  // PUBLIC METHODS
  ////////////////////////////////////////////////////////////////////////

  /**
   * Load the data from the ASN1Object
   */
  public void fromASN1Object(ASN1Object asn1) throws ASN1Exception {

    // A null object leaves every field as it was.
    if (asn1 == null) return;

    ASN1Sequence certId = (ASN1Sequence)asn1;
    try {
      hashAlgorithm  = new AlgorithmIdentifier(certId.getComponent(0));
      issuerNameHash = ((ASN1OctetString)certId.getComponent(1)).getValue();
      issuerKeyHash  = ((ASN1OctetString)certId.getComponent(2)).getValue();
      // The serial is held in the same two's-complement form the constructor uses.
      serialNumber   = ((ASN1Integer)certId.getComponent(3)).getBigIntegerValue().toByteArray();
    } catch (Exception e) {
      // A cast or index failure, such as fewer than four components, is reported as an
      // ASN1Exception.
      throw new ASN1Exception(e);
    }
  }


  /**
   * Get the hash algorithm of the name and key hashes
   */
  public AlgorithmIdentifier getHashAlgorithm() {
    return hashAlgorithm;
  }


  /**
   * Get the hash of the issuer's public key
   */
  public byte[] getIssuerKeyHash() {
    return issuerKeyHash;
  }


  /**
   * Get the serial number of the certificate, as big-endian bytes. Like the other getters it
   * returns the array held, which DirectoryClient compares by reference.
   */
  public byte[] getSerialNumber() {
    return serialNumber;
  }


  /**
   * Convert this object to an ASN1Object
   */
  public ASN1Object toASN1Object() throws ASN1Exception {

    ASN1Sequence outObj = new ASN1Sequence();
    outObj.addComponent(hashAlgorithm.toASN1Object());
    outObj.addComponent(new ASN1OctetString(issuerNameHash));
    outObj.addComponent(new ASN1OctetString(issuerKeyHash));
    outObj.addComponent(new ASN1Integer(new BigInteger(serialNumber)));

    return outObj;
  }
}
