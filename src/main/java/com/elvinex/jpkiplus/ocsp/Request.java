package com.elvinex.jpkiplus.ocsp;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Extensions;
import com.elvinex.jpkiplus.x509.extensions.Extension;

import java.security.cert.X509Certificate;

/**
 * This class represents an object of the type Request as specified 
 * by ASN.1 in the RFC 2560.
 * <PRE>
 *          Request          ::=     SEQUENCE {
 *            reqCert                  CertID,
 *            singleRequestExtensions  [0] EXPLICIT Extensions OPTIONAL }
 * </PRE>
 */
public class Request implements ASN1Interface {

  ////////////////////////////////////////////////////////////////////////
  // DATA MEMBERS
  ////////////////////////////////////////////////////////////////////////
  private CertID     certId;
  /**
   * hasExtensions, getNumberOfExtensions and toASN1Object use this without a null check, so the
   * exts constructors need a non-null argument.
   */
  private JCRYPTO_X509Extensions  extensions;


  ////////////////////////////////////////////////////////////////////////
  // CONSTRUCTORS
  ////////////////////////////////////////////////////////////////////////

  /**
   * Default constructor - completely fresh.
   */
  private Request() {
    // Empty parts let fromASN1Object fill certId and extensions in place.
    certId     = new CertID();
    extensions = new JCRYPTO_X509Extensions();
  }


  /**
   * Constructor
   * Create a new Request from the ASN1Object
   */
  public Request(ASN1Object asn1) throws ASN1Exception {  
    this();

    this.fromASN1Object(asn1);
  }


  /**
   * Constructor
   */
  public Request (CertID id) {

    // The public constructors do not call this(); each one sets both fields itself.
    certId     = id;
    extensions = new JCRYPTO_X509Extensions();
  }


  /**
   * Constructor
   */
  public Request(CertID id, JCRYPTO_X509Extensions exts) {
    
	certId     = id;
    extensions = exts;
  }


  /**
   * Constructor
   */
  public Request(X509Certificate cert, 
                       X509Certificate issuer) throws Exception {
    
	// The CertID is always built with SHA-1 in these constructors.
	certId     = new CertID(cert,issuer,AlgorithmIdentifier.sha1);
    extensions = new JCRYPTO_X509Extensions();
  }


  /**
   * Constructor
   */
  public Request(X509Certificate cert, 
                                X509Certificate issuer, 
                                JCRYPTO_X509Extensions exts) throws Exception {
    
	certId     = new CertID(cert,issuer,AlgorithmIdentifier.sha1);
    extensions = exts;
  }


  ////////////////////////////////////////////////////////////////////////
  // PUBLIC METHODS
  ////////////////////////////////////////////////////////////////////////
  /**
   * Add an Extension to the object data
   */
  public void addExtension(Extension newExt) throws Exception {
   
   extensions.addExtension(newExt);
  }


  /**
   * Load the data from the ASN1Object
   */
  public void fromASN1Object(ASN1Object asn1) throws ASN1Exception {

    // A null input leaves the object unchanged.
    if (asn1 == null) return;

    // The cast sits outside the try, so a non-sequence input throws ClassCastException, not
    // ASN1Exception.
    ASN1Sequence req = (ASN1Sequence)asn1;
    try {
        // Get the certificate ID data.
        certId.fromASN1Object(req.getComponent(0));

        if (req.getNumberOfComponents() == 2) {
          
		  ASN1Object exts = req.getComponent(1);

          // Only context tag [0] is read as extensions. Any other second component is ignored
          // without error.
          if ((exts.taggedContext() != 0) &&
              (exts.taggedValue() == 0)) {
            extensions.fromASN1Object((ASN1Sequence) DERCoder.decodeExplicit(exts));
	      }
        }
    }
    catch (Exception e) { 
		throw new ASN1Exception(e);
	}
  }


  /**
   * Get the CertID object.
   */
  public CertID getCertID() {
    return certId;
  }


  /**
   * Get an extension from the data - indexed from 0 to (number - 1)
   */
  public Extension getExtension(int n) { 
   return(extensions.getExtension(n));
  }


  /**
   * Get the number of extensions associated with the data
   */
  public int getNumberOfExtensions() {
    return extensions.getNumberExtensions();
  }


  /**
   * Returns true if the extensions object has an extension
   */
  public boolean hasExtensions() {
    if (extensions.getNumberExtensions() == 0) return false;

    return true;
  }


  /**
   * Set the CertID object.
   */
  public void setCertID(CertID id) {
    certId = id;
  }


  /**
   * Convert this object to an ASN1Object
   */
  public ASN1Object toASN1Object() throws ASN1Exception {

    ASN1Sequence outObj = new ASN1Sequence();
    try {
        outObj.addComponent(certId.toASN1Object());
        // Empty extensions are left out entirely. Otherwise they form component 1, tagged explicit
        // [0] and marked optional.
        if (extensions.getNumberExtensions() != 0) {
          outObj.addComponent(extensions.toASN1Object());
          outObj.setComponentExplicit(1, 0);
          outObj.setComponentOptional(1, true);
        }
    } catch (Exception e) {
		throw new ASN1Exception(e);
	}

    return outObj;
  }
}
