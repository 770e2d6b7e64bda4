package com.elvinex.jpkiplus.ocsp;

import com.elvinex.jcrypto.asn1.ASN1BitString;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.asn1.ASN1SequenceOf;
import com.elvinex.jcrypto.asn1.ASNTag;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 *  This class represents an object of the type BasicOCSPResponse as 
 *  defined by ASN.1 in the RFC 2560.
 *  <pre>
 *
 *         BasicOCSPResponse       ::= SEQUENCE {
 *           tbsResponseData      ResponseData,
 *           signatureAlgorithm   AlgorithmIdentifier,
 *           signature            BIT STRING,
 *           certs                [0] EXPLICIT SEQUENCE OF Certificate OPTIONAL }
 *  </pre>
 *  <p>
 *  The signature is over the DER of the ResponseData. A response read
 *  from bytes keeps the exact bytes of its ResponseData for that.
 *  </p>
 */
public class BasicOCSPResponse implements ASN1Interface {

  ////////////////////////////////////////////////////////////////////////
  // DATA MEMBERS
  ////////////////////////////////////////////////////////////////////////
  private ResponseData        responseData;
  private Vector              certificates;
  private AlgorithmIdentifier signatureAlgorithm;
  private byte[]              signature;

  /**
   * Set only by fromDER. Once set, toDER returns these bytes unchanged, so later addCertificate
   * calls do not appear in its output.
   */
  private byte[]              derEncoding;


  ////////////////////////////////////////////////////////////////////////
  // CONSTRUCTORS
  ////////////////////////////////////////////////////////////////////////

  /**
   * Default constructor
   */
  private BasicOCSPResponse() {

    // Empty defaults leave a usable object when fromASN1Object gets null and returns early.
    responseData       = new ResponseData();
    certificates       = new Vector();
    signatureAlgorithm = new AlgorithmIdentifier();
    // An empty signature makes isSigned() false.
    signature          = new byte[0];
  }


  /**
   * Constructor - for a responder: the response data and its signature
   */
  public BasicOCSPResponse(ResponseData rd, 
                           AlgorithmIdentifier sigAlgID, 
                           byte[] signature) {
    this();
    responseData       = rd;
    signatureAlgorithm = sigAlgID;
    this.signature     = signature;
  }


  /**
   * Constructor
   */
  public BasicOCSPResponse(byte[] bytes) throws ASN1Exception {
    this();
    this.fromDER(bytes);
  }


  ////////////////////////////////////////////////////////////////////////
  // PUBLIC METHODS
  ////////////////////////////////////////////////////////////////////////

  /**
   * Add a certificate - for use in verifying the signature
   */
  public void addCertificate(X509Certificate x) {
    certificates.addElement(x);
  }


  /**
   * Parse this ASN1Object from the BasicOCSPResponse object
   */
  public void fromASN1Object(ASN1Object asn1obj) throws ASN1Exception {

    // A null input changes nothing, not even the certificate list.
    if (asn1obj == null) return;

    // Cleared so that parsing again does not add to earlier certificates.
    certificates.removeAllElements();

    ASN1Sequence basicResp = (ASN1Sequence)asn1obj;
    try {
      responseData       = new ResponseData(basicResp.getComponent(0));
      signatureAlgorithm = new AlgorithmIdentifier(basicResp.getComponent(1));
      signature          = ((ASN1BitString)basicResp.getComponent(2)).getValue();

      // *****  Now get the  certificates *****

      if ((basicResp.getNumberOfComponents() == 4) &&
          (basicResp.getComponent(3).taggedContext() != 0) &&
          (basicResp.getComponent(3).taggedValue() == 0)) {

        // Certificates are read only when a fourth component tagged [0] is present. decodeExplicit
        // removes the [0] EXPLICIT wrapper to reach the SEQUENCE OF Certificate.
        ASN1Sequence certs = 
              (ASN1Sequence)DERCoder.decodeExplicit(basicResp.getComponent(3));

        for (int i = 0; i < certs.getNumberOfComponents(); i++) {
          certificates.addElement(new JCRYPTO_X509Certificate(certs.getComponent(i)));
        }
      }
    } catch (ASN1Exception e) {
      // Rethrown as is so it is not wrapped twice. Any other exception becomes an ASN1Exception.
      throw e;
    } catch (Exception e) {
      throw new ASN1Exception(e);
    }
  }


  /**
   * Parse this DER encoded object; the ResponseData keeps its bytes.
   */
  public void fromDER(byte[] encoded) throws ASN1Exception {

    try { 
      this.fromASN1Object(DERCoder.decode(encoded));
      // Must follow fromASN1Object, which replaces responseData. The raw bytes of component 0 are
      // then kept, so the signature is checked over the bytes as received rather than a
      // re-encoding.
      responseData.setDER(DERCoder.getComponent(encoded, 0));
    } catch (ASN1Exception e) {
      throw e;
    } catch (Exception e) { 
      throw new ASN1Exception(e);
    }
    // Reached only on success. The caller's array is kept, not copied.
    derEncoding = encoded;
  }


  /**
   * Get the certificate at the specified index
   */
  public X509Certificate getCertificate(int idx) {
    // An index out of range gives null rather than an exception.
    if ((idx < 0) || (idx >= certificates.size())) 
      return null;
    return (X509Certificate)certificates.elementAt(idx);
  }


  /**
   * Get the number of certificates in the response
   */
  public int getNumberOfCertificates() {
    return certificates.size();
  }


  /**
   * Get the response data
   */
  public ResponseData getResponseData() {
    return responseData;
  }


  /**
   * Get the signature for the specified signer
   */
  public byte[] getSignature(Certificate signer) {
    // There is one signature, so signer is not used. The same holds for getSignatureAlgorithm.
    return signature;
  }


  /**
   * Get the signature algorithm for a signature
   */
  public AlgorithmIdentifier getSignatureAlgorithm(Certificate signer) {
    return signatureAlgorithm;
  }


  /**
   * Is the object signed
   */
  public boolean isSigned() {
    // Both null and empty count as unsigned.
    if (signature == null) return false;
    return signature.length != 0;
  }


  /**
   * Convert this object to an ASN1Object
   */
  public ASN1Object toASN1Object() throws ASN1Exception {

    ASN1Sequence ans = new ASN1Sequence();
    try { 
      // The ResponseData is carried as the bytes that were signed.
      ASN1Object rd = responseData.toASN1Object();
      rd.setBERBytes(responseData.toDER());
      ans.addComponent(rd);
      ans.addComponent(signatureAlgorithm.toASN1Object());
      ans.addComponent(new ASN1BitString(signature, 0));

      // With no certificates, the optional [0] field is left out rather than written empty.
      if (certificates.size() != 0) {
        // 48 is the DER tag of a SEQUENCE.
        ASN1SequenceOf certs = new ASN1SequenceOf(new ASNTag(48,"Certificate"));

        for (int i = 0; i < certificates.size(); i++) {
          certs.addComponent(JCRYPTO_X509Certificate.cast(
                      (X509Certificate)certificates.elementAt(i)).toASN1Object());
        }
        ans.addComponent(certs);
        // Index 3 follows the three required fields. It is marked [0] EXPLICIT only after it is
        // added, matching what fromASN1Object looks for.
        ans.setComponentExplicit(3, 0);
        ans.setComponentOptional(3, true);
      }
    } catch (ASN1Exception e) {
      throw e;
    } catch (Exception e) {
      throw new ASN1Exception(e);
    }

    return ans;
  }


  /**
   * Returns the DER encoding of the BasicOCSPResponse
   */
  public byte[] toDER() throws Exception {
    if (derEncoding != null)
      return derEncoding;
    else
      return DERCoder.encode(this);
  }
}
