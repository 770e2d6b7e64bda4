package com.elvinex.jpkiplus.x509;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.Base64Coder;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jcrypto.pkcs.Attributes;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jcrypto.utils.Utils;
import com.elvinex.jpkiplus.x509.extensions.Extension;
import com.elvinex.jpkiplus.x509.utils.CertificationRequest;
import com.elvinex.jpkiplus.x509.utils.CertificationRequestInfo;
import com.elvinex.jpkiplus.x509.utils.SubjectPublicKeyInfo;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;

/**
 * JCRYPTO_X509CertRequest provides methods to create, sign, and compose 
 * certificate requests according to the PKCS #10 specification. 
 * <p>
 * The encoded CertificationRequest is returned by 
 * JCRYPTO_X509CertRequest.toDER and toPEM.
 * <p>
 * A key method is the JCRYPTO_X509CertRequest.sign method. Signing attaches an
 * Algorithm Identifier and a Digital Signature made with the given private key
 * to the certificate request.
 */
public class JCRYPTO_X509CertRequest
 extends CertificationRequest
 implements ASN1Interface {

  /**
   * PEM armour labels. toPEM writes only the NEW CERTIFICATE REQUEST pair, which it picks up
   * through headerBytes and footerBytes below. The footer text carries its own trailing CRLF, so a
   * rendered request ends with a line break.
   */
  private static final String newRequestHeader =
    new String("-----BEGIN NEW CERTIFICATE REQUEST-----");
  private static final String newRequestFooter =
    new String("-----END NEW CERTIFICATE REQUEST-----\r\n");
  private static final String requestHeader =
    new String("-----BEGIN CERTIFICATE REQUEST-----");
  private static final String requestFooter =
    new String("-----END CERTIFICATE REQUEST-----\r\n");

  /**
   * The labels are converted to bytes once, when the class loads, so toPEM only has to copy
   * arrays.
   */
  private static final byte [] newRequestHeaderBytes =
    Utils.toBytes(newRequestHeader);
  private static final byte [] newRequestFooterBytes =
    Utils.toBytes(newRequestFooter);
  private static final byte [] requestHeaderBytes =
    Utils.toBytes(requestHeader);
  private static final byte [] requestFooterBytes =
    Utils.toBytes(requestFooter);
  private static final byte [] lineSeparatorBytes =
    Utils.toBytes("\r\n");

  /**
   * These two aliases decide which label pair toPEM emits. Changing them changes every PEM output
   * of this class.
   */
  private static final byte [] headerBytes = newRequestHeaderBytes;
  private static final byte [] footerBytes = newRequestFooterBytes;

  /**
   * Constructs an empty JCRYPTO_X509CertRequest.
   */
  public JCRYPTO_X509CertRequest() {
  }
  /** 
   * Constructor for JCRYPTO_X509CertRequest used when you know all the
   * components pre-initialised and ready to use.
   * <br>Note: The signature information are initialised with null,
   * assuming that the JCRYPTO_X509CertRequest will be signed at a later point
   * in time.
   * @param version   The version number of the {@link CertificationRequestInfo}.
   * @param subject   The X.500 subject Name.
   * @param publicKey The Public Key.
   * @param attributes The Attributes of the {@link CertificationRequestInfo}.
   * @param signatureAlgID The Signature Algorithm Identifier of the 
   *                       {@link CertificationRequestInfo}.
   * @exception Exception Generic  Exception
   */
  public JCRYPTO_X509CertRequest(int version,
                                 Name subject,
                                 PublicKey publicKey,
                                 Attributes attributes,
                                 AlgorithmIdentifier signatureAlgID)
                                                        throws Exception {
    // Delegates to the private constructor so the signature algorithm is stored with the request
    // info. The signature value stays unset until sign is called.
    this(new CertificationRequestInfo(
                                      version,
                                      subject,
                                      new SubjectPublicKeyInfo(publicKey),
                                      attributes),
         signatureAlgID);
  }
  /**
   * Constructor for JCRYPTO_X509CertRequest used to construct a
   * JCRYPTO_X509CertRequest (PKCS #10) from an ASN.1 structure.
   * <br>Note: This constructor does not sign the content.
   * @see #sign
   * @param asn1 The ASN1Object to parse the JCRYPTO_X509CertRequest from.
   * @exception asn1Exception ASN1Exception thrown if the ASN.1 structure does
   *                          not represent a JCRYPTO_X509CertRequest.
   */
  public JCRYPTO_X509CertRequest(ASN1Object asn1)
                                                    throws ASN1Exception {
    // All fields come from the parsed structure. Nothing is signed or verified here.
    fromASN1Object(asn1);
  }
  /**
   * Constructor for JCRYPTO_X509CertRequest used when you only know some of the
   * components pre-initialised and ready to use.
   * <br>Note: This constructor does not sign the content.
   * @param  subject   The X.500 subject Name.
   * @param  publicKey The public key of the subject.
   * @exception Exception Generic Exception
   */
  public JCRYPTO_X509CertRequest(Name subject, PublicKey publicKey)
                                                        throws Exception {
    // Version 0 is the only version PKCS #10 defines. No attributes and no signature algorithm are
    // set, so sign later derives the algorithm from the private key.
    setCertificationRequestInfo(
                                new CertificationRequestInfo(
                                                             0,
                                                             subject,
                                                             new SubjectPublicKeyInfo(publicKey),
                                                             null));
  }
  /**
   * Constructor for JCRYPTO_X509CertRequest used when you only know some of the
   * components pre-initialised and ready to use.
   * <br>Note: This constructor does not sign the content.
   * @param  subject   The X.500 subject Name.
   * @param  publicKey The public key of the subject.
   * @param  id The ASN1ObjectIdentifier for the Signature Algorithm
   *            to be used when signing the request.
   * @exception Exception Generic Exception
   */
  public JCRYPTO_X509CertRequest(Name subject, PublicKey publicKey, ASN1ObjectIdentifier id)
                                                        throws Exception {
    setCertificationRequestInfo(
                                new CertificationRequestInfo(
                                                             0,
                                                             subject,
                                                             new SubjectPublicKeyInfo(publicKey),
                                                             null));
    // A null id leaves the signature algorithm unset, and sign then derives it from the private
    // key. The algorithm parameters come from the public key given here, not from the key later
    // used to sign.
    if (id != null)
      setSignatureAlgorithm(new AlgorithmIdentifier(
                                                    id,
                                                    AlgorithmIdentifier.getParamForKey(publicKey)),
                            null);

  }
  /**
   * Constructor for JCRYPTO_X509CertRequest used when you only know some of the
   * components pre-initialised and ready to use.
   * <br>Note: This constructor does not sign the content.
   * @param  subject   The X.500 subject Name.
   * @param  publicKey The public key of the subject.
   * @param  attributes The Attributes of the {@link CertificationRequestInfo}.
   * @exception Exception Generic Exception
   */
  public JCRYPTO_X509CertRequest(Name subject, PublicKey publicKey, Attributes attributes)
                                                        throws Exception {
    setCertificationRequestInfo(
                                new CertificationRequestInfo(
                                                             0,
                                                             subject,
                                                             new SubjectPublicKeyInfo(publicKey),
                                                             attributes));
  }
  /**
   * Used only by the public five-argument constructor. It leaves the signature itself empty.
   */
  private JCRYPTO_X509CertRequest(CertificationRequestInfo cri, AlgorithmIdentifier aID)
                                                              throws Exception {
    super(cri, aID);
  }
  /**
   * Add the given {@link Extension} to this request.
   * This method adds the Extension to {@link Attributes} of this request.
   * <br><br><b>NOTE:</b> This method assumes that you add no extension with
   * the same OID. Two Extensions with the same OID would result in only the
   * first one being usable.
   *
   * @param _extension The extension to add.
   * @exception Exception Generic Exception
   */
  public void addExtension(Extension _extension)
                                 throws Exception {
    // All extensions live in one extensionReq attribute holding a SEQUENCE of Extension
    // structures. The first extension creates that attribute and later ones append to it.
    Attributes attributes = getCertificationRequestInfo().getAttributes();
    ASN1Object extAttr = attributes.parseAttribute(OIDs.extensionReq);
    ASN1Sequence extensions;
    if (extAttr == null) {
      extensions = new ASN1Sequence();
      extensions.addComponent(Extension.toASN1Object(_extension));
      attributes.addAttribute(OIDs.extensionReq, extensions);
    } else {
      // Appends to the sequence that parseAttribute returned, so no second extensionReq attribute
      // is ever added. Duplicate OIDs are not checked.
      extensions = (ASN1Sequence)extAttr;
      extensions.addComponent(Extension.toASN1Object(_extension));
    }
  }
  /**
   * Initialises this request from the given Base64 encoded bytes.
   * @param pem The Base64 encoded form of the certificate request.
   * @exception Exception Generic Exception
   */
  public void fromPEM(byte[] pem)
                 throws Exception {
    // The input goes to Base64Coder.decode unchanged; this method removes no armour lines itself.
    // fromDER then replaces any previous content.
    byte [] der = Base64Coder.decode(pem);
    fromDER(der);
  }
  /**
   * Returns the Attributes of this request.
   * @exception Exception Generic Exception
   *
   * @return The attributes of this request.
   */
  public Attributes getAttributes()
                          throws Exception {
    return getCertificationRequestInfo().getAttributes();
  }
  /**
   * Returns the {@link JCRYPTO_X509Extensions} of this request.
   * @return The JCRYPTO_X509Extensions or null if the request has no 
   *         extensions.
   * @exception Exception Generic Exception
   */
  public JCRYPTO_X509Extensions getExtensions()
                                  throws Exception {
    Attributes attributes = getCertificationRequestInfo().getAttributes();
    // Null is returned in three cases: no attribute set, an empty attribute set, or no
    // extensionReq attribute in it. A fresh extensions object is built on each call.
    if (attributes != null) {
      if (attributes.getNumberAttributes() == 0)
        return null;
      ASN1Object extAttr = attributes.parseAttribute(OIDs.extensionReq);
      if (extAttr != null) {
        JCRYPTO_X509Extensions exts = new JCRYPTO_X509Extensions();
        exts.fromASN1Object(extAttr);
        return exts;
      } else
        return null;
    } else
      return null;
  }
  /**
   * Returns the public key of the subject of this request.
   */
  public PublicKey getPublicKey() {
    return getSubjectPublicKeyInfo().getSubjectPublicKey();
  }
  /** 
   * Saves the DER representation of this certificate request in
   * the given file.
   * @param file The file to save the certificate in.
   * @exception Exception Generic  Exception
   */
  public void saveCertRequestAsDER(String file) throws Exception {
    Utils.saveMessage(toDER(), file);
  }
  /** 
   * Saves the PEM representation of this certificate request in
   * the given file.
   * @param file The file to save the certificate in.
   * @exception Exception Generic  Exception
   */
  public void saveCertRequestAsPEM(String file) throws Exception {
    Utils.saveMessage(toPEM(), file);
  }
  /** 
   * Signing of a PKCS#10 Request.
   * <p>
   * This method signs a PKCS#10 request with the given key.
   * If no signature algorithm is set yet, it is derived from the key.
   * <p>
   * @param  _key The Private Key to sign the Certification Request with.
   * @exception Exception
   */
  public void sign(PrivateKey _key) 
                   throws Exception {
    sign(_key, null, null);
  }
  /** 
   * Signing of a PKCS#10 Request.
   * <p>
   * This method signs a PKCS#10 request with the given key.
   * If no signature algorithm is set yet, it is derived from the key.
   * <p>
   * @param  _key The Private Key to sign the Certification Request with.
   * @param  provider The provider to be used to sign the Certification 
   *         Request with.
   * @param  random   The SecureRandom to be used to sign the Certification
   *         Request with.
   * @exception Exception
   */
  public void sign(PrivateKey _key, String provider, SecureRandom random) 
                   throws Exception {
    // An algorithm already set, for instance by the constructor taking an OID, wins over the one
    // derived from the key.
    if (getSignatureAlgorithm() == null)
      setSignatureAlgorithm(AlgorithmIdentifier.getSignatureAlgorithmIdentifier(_key), 
                            null);
    signCertificationRequest(_key, provider, random);
  }
  /** 
   * Returns a DER encoded JCRYPTO_X509CertRequest.
   * @exception Exception Generic  Exception
   *
   * @return The DER byte[] encoding of an PKCS#10.
   */
  public byte[] toDER() 
                       throws Exception {
    return(super.toDER());

  }
  /** 
   * Returns a PEM encoded JCRYPTO_X509CertRequest.
   * @exception Exception Generic  Exception
   *
   * @return The PEM encoding of an PKCS#10 in a byte[].
   */
  public byte[] toPEM() 
                       throws Exception {
    // The layout is header, CRLF, Base64 body, then the footer with its own CRLF. With one byte
    // per character the header and footer are 39 bytes each and the separator is 2. A body of n
    // bytes therefore gives an array of 80 + n bytes, with the body starting at offset 41 and the
    // footer at 41 + n.
    byte [] certenc      = Base64Coder.encode(DERCoder.encode(this));
    byte [] renderedmsg  = new byte[headerBytes.length +
                                   certenc.length +
                                   footerBytes.length  +
                                   lineSeparatorBytes.length];
    // Each copy starts where the previous one ended. The offsets must add up to the allocated
    // length, or arraycopy throws IndexOutOfBoundsException.
    System.arraycopy(headerBytes,        0,
                     renderedmsg,        0,
                     headerBytes.length);
    System.arraycopy(lineSeparatorBytes, 0,
                     renderedmsg,        headerBytes.length,
                     lineSeparatorBytes.length);
    System.arraycopy(certenc,            0,
                     renderedmsg,        headerBytes.length + lineSeparatorBytes.length,
                     certenc.length);
    System.arraycopy(footerBytes,        0,
                     renderedmsg,        headerBytes.length + certenc.length + lineSeparatorBytes.length,
                     footerBytes.length);
    return renderedmsg;
  }
  /** 
   * Returns a printable description of the certificate request.
   *
   * @return The textual representation of JCRYPTO_X509CertRequest
   */
  public String toString() {
    Name sNAME;
    String str = new String();
    // A new Name is built from the request's subject, only for printing.
    sNAME = new Name(getName());
    str += "This certificate request belongs to: \n\n";
    str += sNAME.toString() + "\n";
    str += getSubjectPublicKeyInfo() + "\n";
    JCRYPTO_X509Extensions x509Extensions = null;
    // Extension and verification failures are caught and written into the text. toString therefore
    // still returns a description when the extensions cannot be parsed or the signature cannot be
    // checked.
    try {
      if ((x509Extensions = getExtensions()) != null)
        str += x509Extensions;
    } catch (Exception e) {
      str += " Problem parsing the extensions in request.";
    }
    try {
      str += "The certificate request validity is: " + verify();
    } catch (Exception e) {
      str += "The certificate request validity is: Problem verifying signature.";
    }
    return str;
  }
  /**
   * Verifies the signature of PKCS#10 Certification Request.
   * @exception Exception Generic  Exception
   */
  public boolean verify()
                        throws Exception {
    boolean verify = verifyCertificationRequest(this);
    return( verify );
  }
}
