package com.elvinex.jpkiplus.x509;

import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.mpa.mpa_num;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jcrypto.utils.Utils;
import com.elvinex.jpkiplus.x509.extensions.AuthorityKeyIdentifier;
import com.elvinex.jpkiplus.x509.extensions.SubjectKeyIdentifier;
import com.elvinex.jpkiplus.x509.utils.TBSCertificate;
import com.elvinex.jpkiplus.x509.utils.Validity;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * The X509CertificateGenerator can be used to generate signed PKIX Certificates.
 */
public class JCRYPTO_X509CertificateGenerator {

  /**
   * The signing key, algorithm and issuer data are fixed per generator and reused for every
   * certificate it issues. Provider and random are optional; when null, the plain
   * Signature.getInstance and initSign forms are used.
   */
  private PrivateKey            signingKey;
  private AlgorithmIdentifier   signatureAlgorithm;
  private SecureRandom          random = null;
  private String                provider = null;
  private Name                  issuerName;
  private boolean []            issuerUniqueId = null;
  private SubjectKeyIdentifier  subjectKeyIdentifier = null;
  
  /**
   * On by default, so signed requests are verified before a certificate is issued.
   */
  private boolean               checkSignature = true;

  /**
   * Constructs the X509CertificateGenerator using the private key
   * with which the certificates will be signed, and the Issuer Name.
   * @param  _signingKey The signing private key.
   * @param  _issuerName The Issuer Name to be used in certificates.
   * @exception CertificateException
   * @exception NoSuchAlgorithmException The algorithm of the key is not supported.
   */
  public JCRYPTO_X509CertificateGenerator(PrivateKey _signingKey, Name _issuerName) 
                                throws CertificateException, NoSuchAlgorithmException {
    super();
    initSigner(_signingKey);
    issuerName = _issuerName;
  }
  
  /**
   * Constructs the X509CertificateGenerator using the private key
   * with which the certificates will be signed, and the Issuer Name.
   * @param  _signingKey The signing private key.
   * @param  _issuerName The Issuer Name to be used in certificates.
   * @param  _sigAlg     The {@link ASN1ObjectIdentifier} for the signature  
   *                     algorithm to be used in the certificate signature.
   *                     If the id is null, the default algorithm for the key
   *                     is used.
   * @param  provider The provider to be used to sign the Certificates 
   *         with.
   * @param  random   The SecureRandom to be used to sign the Certificates 
   *         with.
   * @param  _issuerUniqueId The Issuer Unique ID of issued certificates.
   * @exception CertificateException
   * @exception NoSuchAlgorithmException The algorithm of the key is 
   *            not supported.
   */
  public JCRYPTO_X509CertificateGenerator(PrivateKey _signingKey, 
                              Name _issuerName, 
                              ASN1ObjectIdentifier _sigAlg, 
                              String provider, 
                              SecureRandom random, 
                              boolean [] _issuerUniqueId) 
                                throws CertificateException, NoSuchAlgorithmException {
    super();
    // A null _sigAlg makes the algorithm depend on the key alone.
    initSignerWithAlgorithm(_signingKey, _sigAlg);
    issuerName = _issuerName;
    this.provider = provider;
    this.random   = random;
    setIssuerUniqueID(_issuerUniqueId);
  }

  /**
   * Constructs the X509CertificateGenerator using the private key
   * with which the certificates will be signed, and the Issuer Name.
   * @param  _signingKey The signing private key.
   * @param  _issuerCert An {@link X509Certificate} representing the issuer certificate.
   * @exception CertificateException
   * @exception NoSuchAlgorithmException The algorithm of the key is not supported.
   */
  public JCRYPTO_X509CertificateGenerator(PrivateKey _signingKey, X509Certificate _issuerCert) 
                                throws CertificateException, NoSuchAlgorithmException {
    super();
    initSigner(_signingKey);
    // Issuer data comes from the issuer certificate. Its subject becomes the issuer name and its
    // subject unique ID the issuer unique ID. Its subject key identifier, when present, is written
    // as the authority key identifier of every certificate issued.
    JCRYPTO_X509Certificate cCert = JCRYPTO_X509Certificate.cast(_issuerCert);
    issuerName     = new Name(cCert.getSubjectDN());
    setIssuerUniqueID(cCert.getSubjectUniqueID());
    if (cCert.getSubjectKeyIdentifier() != null)
      subjectKeyIdentifier = cCert.getSubjectKeyIdentifier();
  } 

  /**
   * Specifies whether calls to {@link #sign(JCRYPTO_X509CertRequest)} verify
   * the signature of a signed X509CertRequest before issuing a certificate.
   * @param  checkSignature  specifies wether we should check the signature
   *                         on X509CertRequests before signing them or not.
   */
  public void setCheckSignature(boolean checkSignature) {
    this.checkSignature = checkSignature;
  }
  
  private void initSigner(PrivateKey _key) throws NoSuchAlgorithmException {
    // The two-argument constructors pass OIDs.sha1 as the algorithm hint to
    // getSignatureAlgorithmIdentifier.
    initSignerWithAlgorithm(_key, OIDs.sha1);
  }
  
  /**
   * A failure here, including an unsupported key algorithm, surfaces as NoSuchAlgorithmException
   * from the constructor.
   */
  private void initSignerWithAlgorithm(PrivateKey _key, ASN1ObjectIdentifier _sigAlg) throws NoSuchAlgorithmException {
    signingKey         = _key;
    if (_sigAlg == null)
      signatureAlgorithm = AlgorithmIdentifier.getSignatureAlgorithmIdentifier(_key);
    else
      signatureAlgorithm = AlgorithmIdentifier.getSignatureAlgorithmIdentifier(_key, _sigAlg);
  }

  /**
   * Sets the Issuer Unique ID for certificates to be issued by 
   * this issuer.
   * @param  issuerUI Specifies the Issuer Unique ID of issued 
   *         certificates.
   */
  public void setIssuerUniqueID(boolean [] issuerUI) {
    // The array is cloned, so later changes by the caller do not alter certificates issued
    // afterwards. Null removes the issuer unique ID.
    if (issuerUI != null)
      issuerUniqueId = issuerUI.clone();
    else
      issuerUniqueId = null;
  }

  /**
   * Sets the optional provider to be used to sign
   * certificates with.
   * @param _providerName The Name of the Signature Provider.
   */
  public void setProvider(String _providerName) {
    provider   = _providerName;
  }

  /**
   * Sets the optional SecureRandom to be used to sign
   * certificates with.
   * @param _random The SecureRandom to use.
   */
  public void setSecureRandom(SecureRandom _random) {
    random   = _random;
  }

  /**
   * Signs the given PKCS #10 certificate request with the private 
   * key belonging to the issuer specified in the constructor.
   * The certificate will have a serial number taken from the current
   * time, the subject name, subject Public Key and the extensions
   * specified in the request. The default validity is used.
   *
   * @param  certRequest   The {@link JCRYPTO_X509CertRequest}
   *                       containing the subject specific
   *                       details for the new certificate.
   * @exception CertificateException
   * @exception Exception Exceptions thrown by signing are embedded
   *                      in the CertificateException.
   * @see #sign(JCRYPTO_X509CertRequest, BigInteger, Validity, JCRYPTO_X509Extensions, boolean, boolean[] )
   * @return A JCRYPTO_X509Certificate.
   */
  public JCRYPTO_X509Certificate sign(JCRYPTO_X509CertRequest certRequest) 
                              throws CertificateException {
    // The short forms pass a null serial and, where absent, a null validity and null extra
    // extensions. They always include the request's own extensions.
    return sign(certRequest, null, null, null, true, null);
  }

  /**
   * Signs the given PKCS #10 certificate request with the private 
   * key belonging to the issuer specified in the constructor.
   * The certificate will have a serial number taken from the current
   * time, the subject name, subject Public Key and the extensions
   * specified in the request. The validity will be set to the given one.
   *
   * @param  certRequest   The {@link JCRYPTO_X509CertRequest}
   *                       containing the subject specific
   *                       details for the new certificate.
   * @param _validity      The validity of the certificate.
   * @exception CertificateException
   * @exception Exception Exceptions thrown by signing are embedded
   *                      in the CertificateException.
   * @see #sign(JCRYPTO_X509CertRequest, BigInteger, Validity, JCRYPTO_X509Extensions, boolean, boolean[] )
   * @return A JCRYPTO_X509Certificate.
   */
  public JCRYPTO_X509Certificate sign(JCRYPTO_X509CertRequest certRequest, Validity _validity) 
                              throws CertificateException {
    return sign(certRequest, null, _validity, null, true, null);
  }

  /**
   * Signs the given PKCS #10 certificate request with the private 
   * key belonging to the issuer specified in the constructor.
   * The certificate will have a serial number taken from the current
   * time, the subject name, subject Public Key and the extensions
   * specified in the request. The validity will be set to the given
   * one and any extensions provided here are added.
   *
   * @param  certRequest   The {@link JCRYPTO_X509CertRequest}
   *                       containing the subject specific
   *                       details for the new certificate.
   * @param _validity      The validity of the certificate.
   * @param _jExts         The {@link JCRYPTO_X509Extensions}
   *                       that should be added to the certificate.
   * @exception CertificateException
   * @exception Exception Exceptions thrown by signing are embedded
   *                      in the CertificateException.
   * @see #sign(JCRYPTO_X509CertRequest, BigInteger, Validity, JCRYPTO_X509Extensions, boolean, boolean[] )
   * @return A JCRYPTO_X509Certificate.
   */
  public JCRYPTO_X509Certificate sign(JCRYPTO_X509CertRequest certRequest, Validity _validity, JCRYPTO_X509Extensions _jExts) 
                              throws CertificateException {
    return sign(certRequest, null, _validity, _jExts, true, null);
  }

  /**
   * Signs the given PKCS #10 certificate request with the private 
   * key belonging to the issuer specified in the constructor.
   * The certificate will have the given serial number, the subject 
   * name, subject Public Key and the extensions specified in the 
   * request. The validity will be set to the given one and any 
   * extensions provided here are added.
   *
   * @param  certRequest   The {@link JCRYPTO_X509CertRequest}
   *                       containing the subject specific
   *                       details for the new certificate.
   * @param _serialNumber  The Serial Number as a BigInteger.
   * @param _validity      The validity of the certificate.
   * @param _jExts         The {@link JCRYPTO_X509Extensions}
   *                       that should be added to the certificate.
   * @param _useReqE       Use extensions in request.
   * @param _subjUniqueId  The subject unique identifier.
   * @exception CertificateException
   * @exception Exception Exceptions thrown by signing are embedded
   *                      in the CertificateException.
   * @return A JCRYPTO_X509Certificate.
   */
  public JCRYPTO_X509Certificate sign(JCRYPTO_X509CertRequest certRequest, 
                                      BigInteger _serialNumber,
                                      Validity _validity,
                                      JCRYPTO_X509Extensions _jExts,
                                      boolean _useReqE,
                                      boolean [] _subjUniqueId) 
                              throws CertificateException {
    try {
      mpa_num          serialNumber;
      JCRYPTO_X509Extensions     tmpX509Extensions  = null;
      JCRYPTO_X509Extensions     finalX509Extensions= null;
      
      // Only requests that carry a signature are checked; unsigned requests pass through even with
      // checking on. A CertificateException from a failed check is rethrown as is, and other
      // failures are wrapped with a prefixed message.
      if (checkSignature && certRequest.isSigned()) {
        try {
          if (!certRequest.verify())
            throw new CertificateException("The PKCS #10 certificate request does not verify.");
        } catch (CertificateException ce) {
          throw ce;
        } catch (Exception e) {
          throw new CertificateException("Problem with certificate request " + e.getMessage());
        }
      }
      
      // With no serial given, the current time in milliseconds becomes the serial. Callers that
      // need distinct serials for certificates issued within the same millisecond must pass their
      // own.
      if (_serialNumber == null) {
        serialNumber = new mpa_num(Utils.toBytes(System.currentTimeMillis()));
      } else {
        serialNumber = mpa_num.convertTompa_num(_serialNumber);
      }

      Validity        validity;
      if (_validity == null)
        validity    = new Validity(1); // default validity
      else
        validity    = _validity;

      // Extension order is caller extensions, then request extensions, then the authority key
      // identifier. No duplicate check is made. Lookup by OID returns the first match, so a caller
      // extension shadows a request extension with the same OID.
      if (_useReqE)
        tmpX509Extensions = certRequest.getExtensions();
      // The extensions stay null when there is nothing to add.
      if ((_jExts != null) || (tmpX509Extensions != null) || (subjectKeyIdentifier != null))
        finalX509Extensions = new JCRYPTO_X509Extensions();
      if (_jExts != null)
        finalX509Extensions.addExtensions(_jExts);
      if (tmpX509Extensions != null)
        finalX509Extensions.addExtensions(tmpX509Extensions);
      // Link the certificate to the issuer's key identifier
      if (subjectKeyIdentifier != null)
        finalX509Extensions.addExtension(new AuthorityKeyIdentifier(subjectKeyIdentifier));

      // The same signatureAlgorithm object goes into the TBSCertificate and the outer certificate,
      // keeping both algorithm fields equal as X.509 requires. Only the subject name, public key
      // and extensions are taken from the request.
      TBSCertificate  tbs  = new TBSCertificate(
                                                0,
                                                serialNumber,
                                                signatureAlgorithm,
                                                issuerName,
                                                validity,
                                                certRequest.getName(),
                                                certRequest.getSubjectPublicKeyInfo(),
                                                issuerUniqueId,
                                                _subjUniqueId,
                                                finalX509Extensions);
      // The OID must map to a name Signature.getInstance knows; otherwise issuing fails before any
      // signing.
      String sigAlgName = OIDs.getStringFromOID(signatureAlgorithm.getAlgorithm());
      if (sigAlgName == null)
        throw new CertificateException("JCRYPTO_X509Certificate::sign(PrivateKey)" +
                       " - The Signature Algorithm is not one of the available signature algorithms.");
      Signature       sig;
      if (provider == null)
        sig = Signature.getInstance(sigAlgName);
      else
        sig = Signature.getInstance(sigAlgName, provider);
      if (random == null)
        sig.initSign(signingKey);
      else
        sig.initSign(signingKey, random);
      // The signature covers the DER encoding of tbs, so tbs must not change between here and
      // building the certificate.
      sig.update(DERCoder.encode(tbs));
      return new JCRYPTO_X509Certificate(
                        tbs,
                        signatureAlgorithm,
                        sig.sign());
    } catch (Exception e) {
      // Every failure leaves as a CertificateException carrying only the original message; the
      // cause is not attached.
      throw new CertificateException(e.getMessage());
    }
  }
}
