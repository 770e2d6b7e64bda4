package com.elvinex.jpkiplus.ocsp;

import com.elvinex.jcrypto.asn1.ASN1BitString;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.asn1.ASN1SequenceOf;
import com.elvinex.jcrypto.asn1.ASNTag;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jcrypto.utils.ByteArray;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;
import com.elvinex.jpkiplus.x509.Signable;

import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 *  This class represents an object of the type OCSPRequest as 
 *  defined by ASN.1 in the RFC 2560.
 *  <pre>
 *
 *         OCSPRequest     ::=     SEQUENCE {
 *           tbsRequest                  TBSRequest,
 *           optionalSignature   [0]     EXPLICIT Signature OPTIONAL }
 *
 *         TBSRequest      ::=     SEQUENCE {
 *           version             [0]     EXPLICIT Version DEFAULT v1,
 *           requestorName       [1]     EXPLICIT GeneralName OPTIONAL,
 *           requestList                 SEQUENCE OF Request,
 *           requestExtensions   [2]     EXPLICIT Extensions OPTIONAL }
 *
 *         Signature       ::=     SEQUENCE {
 *           signatureAlgorithm   AlgorithmIdentifier,
 *           signature            BIT STRING,
 *           certs            [0] EXPLICIT SEQUENCE OF Certificate OPTIONAL}
 *  </pre>
 *  <p>
 *  The implementation of Signable is to handle the signatures.  As the
 *  certificates are considered a part of the signature the implementation
 *  of getNumberOfCertificates, getCertificate and addCertificate are
 *  provided in the class, not just in getSignature, getNumberOfSignatures
 *  and setSignature.
 *  </p>
 */
public class OCSPRequest implements Signable, ASN1Interface {

  ////////////////////////////////////////////////////////////////////////
  // DATA MEMBERS
  ////////////////////////////////////////////////////////////////////////
  private TBSRequest         tbsRequest;
  /**
   * Elements are read back as X509Certificate by getCertificate and toASN1Object, so only
   * X509Certificate instances belong here.
   */
  private Vector             certificates;
  private AlgorithmIdentifier signatureAlgorithm;
  private byte[]             signature;

  /**
   * Once set by the byte[] constructor or fromDER, toDER returns these bytes as they are. Later
   * setter calls then do not change what toDER returns.
   */
  private byte[]             derEncoding;


  ////////////////////////////////////////////////////////////////////////
  // CONSTRUCTORS
  ////////////////////////////////////////////////////////////////////////

  /**
   * Default constructor
   */
  private OCSPRequest () { 

    // Every field starts non-null, so fromASN1Object can fill tbsRequest and clear certificates
    // without null checks.
    tbsRequest         = new TBSRequest();
    certificates       = new Vector();
    signatureAlgorithm = new AlgorithmIdentifier();

  }


  /**
   * Constructor
   */
  public OCSPRequest(ASN1Object asn1obj) 
                     throws ASN1Exception {
    this();
    this.fromASN1Object(asn1obj);
  }


  /**
   * Constructor
   */
  public OCSPRequest(TBSRequest tbsreqs) {
    this();
    // Replaces the empty TBSRequest created by this(). The caller's object is kept, not copied.
    tbsRequest = tbsreqs;
  }


  /**
   * Constructor
   */
  public OCSPRequest (TBSRequest tbsReqs, 
                      AlgorithmIdentifier sigAlgID, 
                      byte[] signature) {

    this(tbsReqs);
    signatureAlgorithm = sigAlgID;
    this.signature     = signature;
  }


  /**
   * Constructor
   */
  public OCSPRequest(byte[] bytes) 
                     throws ASN1Exception {
    this();

    // fromDER stores the same bytes again before parsing.
    derEncoding = bytes;
    this.fromDER(bytes);
  }


  ////////////////////////////////////////////////////////////////////////
  // PUBLIC METHODS
  ////////////////////////////////////////////////////////////////////////

  /**
   * Add a certificate - for use in a signature
   */
  public void addCertificate(X509Certificate x) {
    certificates.addElement(x);
  }


  /**
   * Parse this ASN1Object from the OCSPRequest object
   */
  public void fromASN1Object(ASN1Object asn1obj) 
      									throws ASN1Exception {
    
    // A null input leaves the object unchanged.
    if (asn1obj == null) return;

    // Certificates and signature are cleared before parsing, so nothing from an earlier parse is
    // left behind. An empty signature array makes isSigned false.
    certificates.removeAllElements();

    // Start afresh
    setSignature(new byte[0], null);

    // A non-sequence input throws ClassCastException here, outside the try, so it is not wrapped
    // in ASN1Exception.
    ASN1Sequence ocspReq = (ASN1Sequence)asn1obj;
    try {
        try{
          // Component 0 is tried first as the TBSRequest. If that fails, the whole object is
          // parsed as a bare TBSRequest, so both encodings are accepted.
          tbsRequest.fromASN1Object(asn1obj.getComponent(0));
        }catch(Exception e) {
           // Try parse it as a TBSRequest
           
			tbsRequest.fromASN1Object(asn1obj);
        }

        if (ocspReq.getNumberOfComponents() == 2) {
          ASN1Object sig = ocspReq.getComponent(1);
          // Only a context tag [0] counts as the signature. Any other second component ends
          // parsing with isSigned still false.
          if ((sig.taggedContext() == 0) 
                  || (sig.taggedValue() != 0))
            return;

          // Removes the explicit [0] wrapper to reach the inner Signature SEQUENCE.
          ASN1Sequence sigSeq=(ASN1Sequence)DERCoder.decodeExplicit(sig);

          this.setSignatureAlgorithm(new AlgorithmIdentifier(
                sigSeq.getComponent(0)), null);
          this.setSignature(((ASN1BitString) sigSeq.getComponent(1))
                              .getValue(), null);

          // *****  Now get the  certificates *****

          if ((sigSeq.getNumberOfComponents() == 3) &&
             (sigSeq.getComponent(2).taggedContext() != 0) &&
             (sigSeq.getComponent(2).taggedValue() == 0)) {

             // The certs field is read only when it is the third component and carries context tag
             // [0].
             ASN1Sequence certs = 
					((ASN1Sequence)DERCoder.decodeExplicit(sigSeq.getComponent(2)));

            for (int i = 0; i < certs.getNumberOfComponents(); i++) {
              certificates.addElement(new JCRYPTO_X509Certificate(
                  									certs.getComponent(i)));
            }
          }
        }
    } catch (Exception e) { 
      // Any failure, including a bad cast inside the try, reaches the caller as ASN1Exception.
      throw new ASN1Exception(e);
    }
}


  /**
   * Parse this DER encoded object.
   */
  public void fromDER(byte[] encoded) throws ASN1Exception {

    // This is stored before decoding, so the bytes stay cached even when parsing then fails.
    derEncoding = encoded;

    try { 
      this.fromASN1Object(DERCoder.decode(encoded));
    } catch (Exception e) { 
      throw new ASN1Exception(e);
    }
  } // fromDER



  /**
   * Get the certificate at the specified index
   */
  public X509Certificate getCertificate(int idx) {
    // An out-of-range index returns null rather than throwing.
    if ((idx < 0) || (idx >= certificates.size())) 
      return null;
    return (X509Certificate)certificates.elementAt(idx);
  }


  /**
   * Get the bytes to append to the data to generate this signature
   */
  public boolean getChunkToDigestForSigning(ByteArray data, 
      									Certificate signer) throws CertificateException {
		  
		try {
			// Only the DER of tbsRequest is signed. The signature block itself is outside the
			// signed data.
			data.append(tbsRequest.toDER()); 
		} catch(Exception e) { 
			throw new CertificateException(e.getMessage());
		}
			
		return true;
  }


  /**
   * Get the number of certificates in a signature
   */
  public int getNumberOfCertificates() {
    return certificates.size();
  }


  /**
   * This is irrelevant for an OCSPRequest object, just return 0
   */
  public int getNumberOfSignatures() {
    // This stays 0 even when a signature is present. Use isSigned to test for one.
    return 0;
  }



  /**
   * Get the signature for the specified signer
   */
  public byte[] getSignature (Certificate signer) {
    // The signer argument is ignored, because a request carries at most one signature.
    return signature;
  }


  /**
   * Get the signature algorithm for a signature
   */
  public AlgorithmIdentifier getSignatureAlgorithm (Certificate signer) {
    return signatureAlgorithm;
  }


  /**
   * Get the bytes which the signatures are built from
   */
  public byte[] getTBSData() throws ASN1Exception, CoderException {
	try {	  
	    return tbsRequest.toDER(); 
    } catch(Exception e) { 
		throw new ASN1Exception(e);
	}
  }


  /**
   * Get the TBSRequest
   */
  public TBSRequest getTBSRequest() {
    return tbsRequest;
  }


  /**
   * Is the object signed
   */
  public boolean isSigned() {
    // Both null and an empty array count as unsigned.
    if (signature == null) return false;
    return signature.length != 0;
  }


  /**
   * Set a signature
   */
  public void setSignature(byte[] signature, Certificate signer) {
   
	this.signature = signature;
  }


  /**
   * Set signature algorithm
   */
  public void setSignatureAlgorithm(AlgorithmIdentifier sigAlgID, 
                  							Certificate signer) {
    signatureAlgorithm = sigAlgID;
  }


  /**
   * Set the request data
   */
  public void setTBSRequest(TBSRequest tbs) {
    tbsRequest = tbs;
  }


  /**
   * Convert this object to an ASN1Object
   */
  public ASN1Object toASN1Object() throws ASN1Exception {

	ASN1Sequence ans;
	ASN1Sequence sigSeq;
	ASN1SequenceOf certs;

	ans = new ASN1Sequence();
	try { 
		ans.addComponent(tbsRequest.toASN1Object());

		if (this.isSigned()) {
		    sigSeq = new ASN1Sequence();
			// null is passed as the signer, since both getters ignore it.
			sigSeq.addComponent(getSignatureAlgorithm(null).toASN1Object());
			sigSeq.addComponent(new ASN1BitString(getSignature(null), 0));
			
			// Add a certificate set
			certs = new ASN1SequenceOf(new ASNTag(48,"Certificate"));

			for (int i = 0; i < certificates.size(); i++) {
			  // Each certificate is re-encoded through getEncoded and parsed again, so any
			  // X509Certificate implementation can be added.
			  certs.addComponent(
					new JCRYPTO_X509Certificate(
						((X509Certificate)certificates.elementAt(i)).getEncoded())
						.toASN1Object());
			}

		     // Add the certs to the signature
			sigSeq.addComponent(certs);
			// The certs field is written even when no certificates were added, as an empty
			// SEQUENCE under explicit [0].
			sigSeq.setComponentExplicit(2, 0);
			ans.addComponent(sigSeq);
			// The Signature becomes component 1, tagged explicit [0] and marked optional.
			ans.setComponentExplicit(1, 0);
			ans.setComponentOptional(1, true);
		}
	} catch (ASN1Exception e) {
		// An ASN1Exception is rethrown as it is, so it is not wrapped twice.
		throw e;
	} catch (Exception e) {
		throw new ASN1Exception(e);
	}

	return ans;
  }


  /**
   * Returns the DER encoding of the OCSPRequest to send
   * down the wire.
   */
  public byte[] toDER() throws Exception {
    // Cached input bytes take precedence over re-encoding the current fields.
    if (derEncoding != null)
      return derEncoding;
    else
      return DERCoder.encode(this);

  }
}
