/*
 * Models an X.509 certificate as a to-be-signed body, an outer signature algorithm and a signature
 * value, and exposes them through the standard X509Certificate API. It can be built by parsing DER
 * or PEM bytes or an ASN.1 object, by wrapping a caller's TBSCertificate, or by issuing one from a
 * verified certificate request and signing it with an issuer key. Two byte caches, the DER of the
 * body and of the whole certificate, sit beside the parsed objects and are filled lazily. Signing,
 * verification and fingerprints all read those caches, so after parsing they work on the exact
 * bytes that were read rather than on a re-encoding.
 */
package com.elvinex.jpkiplus.x509;

import com.elvinex.jcrypto.asn1.ASN1BitString;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.BERCoder;
import com.elvinex.jcrypto.coders.Base64Coder;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.mpa.mpa_num;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jcrypto.utils.ByteArray;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jcrypto.utils.Utils;
import com.elvinex.jpkiplus.utils.DERReader;
import com.elvinex.jpkiplus.x509.extensions.AuthorityKeyIdentifier;
import com.elvinex.jpkiplus.x509.extensions.BasicConstraints;
import com.elvinex.jpkiplus.x509.extensions.Extension;
import com.elvinex.jpkiplus.x509.extensions.IssuerAltName;
import com.elvinex.jpkiplus.x509.extensions.KeyUsage;
import com.elvinex.jpkiplus.x509.extensions.SubjectAltName;
import com.elvinex.jpkiplus.x509.extensions.SubjectKeyIdentifier;
import com.elvinex.jpkiplus.x509.utils.IssuerAndSerialNumber;
import com.elvinex.jpkiplus.x509.utils.SubjectPublicKeyInfo;
import com.elvinex.jpkiplus.x509.utils.TBSCertificate;
import com.elvinex.jpkiplus.x509.utils.Validity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class JCRYPTO_X509Certificate extends X509Certificate implements ASN1Interface, Signable {
    /**
     * Parsed or caller-built certificate body; most accessors dereference it without a null check.
     */
    private TBSCertificate tbsCertificate = null;
    private AlgorithmIdentifier signatureAlgorithm = null;
    private byte[] signatureValue = null;
    /**
     * Cached DER of the body, the exact bytes that are signed and verified; null means it is
     * rebuilt from tbsCertificate on the next read.
     */
    private byte[] tbsBytes = null;
    /**
     * Cached DER of the whole certificate; null means getEncodedDER assembles it on demand.
     */
    private byte[] encodedBytes = null;
    private static final String beginMarker = "-----BEGIN CERTIFICATE-----";
    private static final byte[] beginMarkerBytes = Utils.toBytes("-----BEGIN CERTIFICATE-----");
    private static final String endMarker = "-----END CERTIFICATE-----\r\n";
    private static final byte[] endMarkerBytes = Utils.toBytes("-----END CERTIFICATE-----\r\n");
    private static final String beginNewMarker = "-----BEGIN NEW CERTIFICATE-----";
    private static final String endNewMarker = "-----END NEW CERTIFICATE-----\r\n";
    private static final String beginX509Marker = "-----BEGIN X509 CERTIFICATE-----";
    private static final String endX509Marker = "-----END X509 CERTIFICATE-----\r\n";
    private static final byte[] crlfBytes = Utils.toBytes("\r\n");
    private static final byte[] pemBeginBytes = beginMarkerBytes;
    private static final byte[] pemEndBytes = endMarkerBytes;
    /**
     * The part shared by the closing text of the three begin markers above; fromPEM passes this
     * same text to the reader.
     */
    private static final String certificateSuffix = " CERTIFICATE-----";
    private static final int fingerprintLength = 16;
    /**
     * Holds the most recent getFingerprint result, so each call overwrites it and a failed digest
     * leaves it null.
     */
    private byte[] fingerprint = new byte[16];

    public JCRYPTO_X509Certificate() {
    }

    public JCRYPTO_X509Certificate(ASN1Object object) throws ASN1Exception {
        this.fromASN1Object(object);
    }

    /**
     * Issues a certificate for the request's subject, using default validity and the request's
     * extensions, then signs it with the issuer's private key.
     */
    public JCRYPTO_X509Certificate(JCRYPTO_X509CertRequest request, Name issuerName, ASN1ObjectIdentifier algorithmOid, PrivateKey privateKey) throws CertificateException {
        try {
            // The request's own signature must check out before anything is built; a failure is
            // thrown as is by the first catch, not rewrapped.
            if (!request.verify()) {
                throw new CertificateException("JCRYPTO_X509Certificate::JCRYPTO_X509Certificate - The certificate request does not verify properly. The private key used to sign it does not correspond to the public key embedded in the certificate request.");
            }

            Validity validity = new Validity(1);
            // The serial number is taken from the current time in milliseconds, so certificates
            // issued in the same millisecond get equal serials.
            mpa_num serialNumber = new mpa_num(Utils.toBytes(System.currentTimeMillis()));
            JCRYPTO_X509Extensions extensions = null;
            Object unusedExtensions = null;
            JCRYPTO_X509Extensions requestExtensions;
            // The request's extensions are copied into a fresh collection only when it has some;
            // otherwise the body carries no extensions at all.
            if ((requestExtensions = request.getExtensions()) != null) {
                extensions = new JCRYPTO_X509Extensions();
                extensions.addExtensions(requestExtensions);
            }

            // The same identifier goes into the body and into the outer algorithm field, which
            // keeps the two in agreement as verify requires. Its parameters come from the
            // subject's public key.
            AlgorithmIdentifier algorithmId = new AlgorithmIdentifier(algorithmOid, AlgorithmIdentifier.getParamForKey(request.getSubjectPublicKeyInfo().getSubjectPublicKey()));
            this.setTBSCertificate(new TBSCertificate(0, serialNumber, algorithmId, issuerName, validity, request.getName(), request.getSubjectPublicKeyInfo(), null, null, extensions));
            // The body bytes must exist before sign runs, because sign reads them through
            // getTBSBytes.
            this.setTBSBytes(null);
            this.setSignatureAlgorithm(algorithmId, null);
            this.sign(privateKey);
        } catch (CertificateException e) {
            throw e;
        } catch (Exception e) {
            // Any other failure, from building the body to signing, surfaces as a
            // CertificateException carrying only the original message.
            throw new CertificateException(e.getMessage());
        }
    }

    /**
     * Like the shorter issuing constructor, but the caller may supply the validity, the unique IDs
     * and extensions; a null validity means one year from now.
     */
    public JCRYPTO_X509Certificate(JCRYPTO_X509CertRequest request, Name issuerName, ASN1ObjectIdentifier algorithmOid, PrivateKey privateKey, Validity validity, boolean[] issuerUniqueId, boolean[] subjectUniqueId, JCRYPTO_X509Extensions extensions) throws CertificateException {
        try {
            if (!request.verify()) {
                throw new CertificateException("JCRYPTO_X509Certificate::JCRYPTO_X509Certificate - The certificate  request does not verify properly. The private key used to sign it does not correspond to the  public key embedded in the certificate request.");
            }

            mpa_num serialNumber = new mpa_num(Utils.toBytes(System.currentTimeMillis()));
            if (validity == null) {
                // default validity: one year from now
                GregorianCalendar calendar = new GregorianCalendar();
                Date notBefore = calendar.getTime();
                // Calendar fields 1, 2, 5, 11, 12 and 13 are year, month, day of month, hour,
                // minute and second. Only the year is increased, so a start of 10:30:15 on a given
                // day gives an end at the same time one year later.
                calendar = new GregorianCalendar(calendar.get(1) + 1, calendar.get(2), calendar.get(5), calendar.get(11), calendar.get(12), calendar.get(13));
                Date notAfter = calendar.getTime();
                validity = new Validity(notBefore, notAfter);
            }

            JCRYPTO_X509Extensions allExtensions = null;
            JCRYPTO_X509Extensions requestExtensions = request.getExtensions();
            // The merged collection is created only if at least one source has extensions, so with
            // neither the body gets null extensions.
            if (extensions != null || requestExtensions != null) {
                allExtensions = new JCRYPTO_X509Extensions();
            }

            // Caller extensions are added before the request's extensions; how a clash between the
            // two is resolved is left to addExtensions.
            if (extensions != null) {
                allExtensions.addExtensions(extensions);
            }

            if (requestExtensions != null) {
                allExtensions.addExtensions(requestExtensions);
            }

            AlgorithmIdentifier algorithmId = new AlgorithmIdentifier(algorithmOid, AlgorithmIdentifier.getParamForKey(request.getSubjectPublicKeyInfo().getSubjectPublicKey()));
            this.setTBSCertificate(new TBSCertificate(0, serialNumber, algorithmId, issuerName, validity, request.getName(), request.getSubjectPublicKeyInfo(), issuerUniqueId, subjectUniqueId, allExtensions));
            this.setTBSBytes(null);
            this.setSignatureAlgorithm(algorithmId, null);
            this.sign(privateKey);
        } catch (CertificateException e) {
            throw e;
        } catch (Exception e) {
            throw new CertificateException(e.getMessage());
        }
    }

    /**
     * Wraps a ready body without signing it; sign must run before the certificate is encoded or
     * its signature used.
     */
    public JCRYPTO_X509Certificate(TBSCertificate certificate, AlgorithmIdentifier algorithmId) throws CertificateException {
        this.setTBSCertificate(certificate);
        this.setSignatureAlgorithm(algorithmId, null);
        this.setTBSBytes(null);
    }

    /**
     * Wraps a ready body together with an existing signature value; nothing is checked here, so
     * verify decides whether they match.
     */
    public JCRYPTO_X509Certificate(TBSCertificate certificate, AlgorithmIdentifier algorithmId, byte[] signature) throws CertificateException {
        this.setTBSCertificate(certificate);
        this.setSignatureAlgorithm(algorithmId, null);
        this.setSignature(signature, null);
        this.setTBSBytes(null);
    }

    public JCRYPTO_X509Certificate(byte[] der) throws ASN1Exception, CoderException {
        this.fromDER(der);
    }

    /**
     * Returns the argument unchanged when it is already of this class; otherwise re-parses its
     * getEncoded bytes into a new instance.
     */
    public static JCRYPTO_X509Certificate cast(X509Certificate certificate) throws CertificateException {
        if (certificate instanceof JCRYPTO_X509Certificate) {
            return (JCRYPTO_X509Certificate)certificate;
        } else {
            JCRYPTO_X509Certificate result = null;

            try {
                result = new JCRYPTO_X509Certificate(certificate.getEncoded());
                return result;
            } catch (CertificateException e) {
                throw e;
            } catch (Exception e) {
                throw new CertificateException(e.getMessage());
            }
        }
    }

    /**
     * Checks against the current system time.
     */
    public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
        Date now = new Date();
        this.checkValidity(now);
    }

    public void checkValidity(Calendar calendar) throws CertificateExpiredException, CertificateNotYetValidException {
        Date date = calendar.getTime();
        this.checkValidity(date);
    }

    /**
     * The Validity check returns -1 when the date is before the start and 1 when it is after the
     * end; any other value counts as valid. Example: a date one day after notAfter gives 1 and
     * raises CertificateExpiredException. A validity that cannot be parsed is also reported as
     * CertificateExpiredException.
     */
    public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
        try {
            int result = this.tbsCertificate.valid().checkValidity(date);
            if (result == -1) {
                throw new CertificateNotYetValidException("JCRYPTO_X509Certificate::checkValidity - The certificate is not yet valid, " + date.toString() + " is before the start date:" + this.tbsCertificate.valid().getNotBeforeDate());
            } else if (result == 1) {
                throw new CertificateExpiredException("JCRYPTO_X509Certificate::checkValidity - The certificate has expired, " + date.toString() + " is after the expiration date:" + this.tbsCertificate.valid().getNotAfterDate());
            }
        } catch (ASN1Exception e) {
            throw new CertificateExpiredException("Failed to parse validity");
        }
    }

    /**
     * Two certificates are equal when their issuer-and-serial-number pairs are equal; any object
     * of another class, even another X509Certificate, is never equal.
     */
    public boolean equals(Object other) {
        if (other != null && other instanceof JCRYPTO_X509Certificate) {
            JCRYPTO_X509Certificate certificate = (JCRYPTO_X509Certificate)other;
            IssuerAndSerialNumber thisId = new IssuerAndSerialNumber(this);
            IssuerAndSerialNumber otherId = new IssuerAndSerialNumber(certificate);
            return thisId.equals(otherId);
        } else {
            return false;
        }
    }

    /**
     * Never returns false: it either returns true or throws one of the validity exceptions.
     */
    public boolean exceptIfNotValid(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
        this.checkValidity(date);
        return true;
    }

    /**
     * The object must be a SEQUENCE of body, algorithm identifier and BIT STRING signature. Both
     * caches are cleared first so no bytes from an earlier certificate survive, and tbsBytes stays
     * null, so later reads re-encode the parsed body.
     */
    public void fromASN1Object(ASN1Object object) throws ASN1Exception {
        this.encodedBytes = null;
        this.tbsBytes = null;
        ASN1Sequence sequence = (ASN1Sequence)object;
        this.setEncodedBytes(object.getBERBytes());
        this.setTBSCertificate(new TBSCertificate(sequence.getComponent(0)));
        this.setSignatureAlgorithm(new AlgorithmIdentifier(sequence.getComponent(1)), null);
        this.setSignature(((ASN1BitString)sequence.getComponent(2)).getValue(), null);
    }

    /**
     * A decoding failure of any kind is rewrapped as CoderException.
     */
    public void fromDER(byte[] der) throws ASN1Exception, CoderException {
        try {
            this.fromASN1Object(BERCoder.decode(der));
        } catch (Exception e) {
            throw new CoderException(e);
        }

        // After parsing, both caches are overwritten with slices of the input itself. A signature
        // over the original body bytes then still verifies even if re-encoding the parsed body
        // would differ.
        byte[] tbsComponent = DERCoder.getComponent(der, 0);
        this.setEncodedBytes(der);

        try {
            this.setTBSBytes(tbsComponent);
        } catch (Exception e) {
            throw new CoderException(e);
        }
    }

    /**
     * The reader is asked for the DER between PEM markers ending in the shared suffix, and that
     * DER then goes through fromDER.
     */
    public void fromPEM(byte[] pem) throws ASN1Exception, CoderException {
        try {
            ByteArrayInputStream stream = new ByteArrayInputStream(pem);
            DERReader reader = new DERReader(stream);
            byte[] der = reader.read(" CERTIFICATE-----");
            this.fromDER(der);
        } catch (IOException e) {
            throw new CoderException(e);
        }
    }

    public TBSCertificate getASNTBSCertificate() {
        return this.tbsCertificate;
    }

    public AuthorityKeyIdentifier getAuthorityKeyIdentifier() {
        Extension extension = this.getExtension(OIDs.authorityKeyIdentifier);
        return extension == null ? null : (AuthorityKeyIdentifier)extension;
    }

    /**
     * Follows the Java convention: -1 when the extension is absent or the cA flag is false,
     * otherwise the path length. Example: pathLen 0 gives 0, and a negative pathLen, taken as no
     * limit, gives Integer.MAX_VALUE.
     */
    public int getBasicConstraints() {
        BasicConstraints constraints = (BasicConstraints)this.getExtension(OIDs.basicConstraints);
        if (constraints != null && constraints.getCA()) {
            int pathLength = constraints.getPathLenConstraint();
            return pathLength >= 0 ? pathLength : Integer.MAX_VALUE;
        } else {
            return -1;
        }
    }

    /**
     * Builds the full encoding once and then serves the cached array; because setEncodedBytes
     * swallows errors, the result can be null when building fails.
     */
    private byte[] getEncodedDER() {
        if (this.encodedBytes == null) {
            this.setEncodedBytes(null);
        }

        return this.encodedBytes;
    }

    /**
     * Fills the caller's ByteArray with the body's DER, the bytes a signature covers; a null array
     * is rejected before any encoding happens.
     */
    public boolean getChunkToDigestForSigning(ByteArray array, Certificate certificate) throws CertificateException {
        if (array == null) {
            throw new CertificateException("JCRYPTO_X509Certificate::getChunkToDigestForSigning() - ByteArray parameter is null.");
        } else {
            try {
                array.replace(this.getTBSBytes());
                return true;
            } catch (Exception e) {
                throw new CertificateException("JCRYPTO_X509Certificate::getChunkToDigestForSigning() " + e.getMessage());
            }
        }
    }

    /**
     * Copies the critical OIDs into a new set; with no extensions the set is empty rather than
     * null.
     */
    public Set getCriticalExtensionOIDs() {
        JCRYPTO_X509Extensions extensions = this.tbsCertificate.getExtensions();
        HashSet oids = new HashSet();
        if (extensions != null) {
            Vector criticalOids = extensions.getCriticalExtensionOIDs();

            for(int index = 0; index < criticalOids.size(); ++index) {
                oids.add(criticalOids.elementAt(index));
            }
        }

        return oids;
    }

    /**
     * When a SubjectAltName extension exists, only its first e-mail entry is used; if that
     * extension has no e-mail entries the result is null and the subject name is not consulted.
     * Only without the extension is the e-mail attribute of the subject name read.
     */
    public String getEmailAddress() throws CertificateException {
        String email = null;
        SubjectAltName altName = (SubjectAltName)this.getExtension(OIDs.subjectAltName);
        if (altName != null) {
            String[] addresses = altName.getEmailAddresses();
            if (addresses.length >= 1) {
                email = addresses[0];
            }
        } else {
            Name subject = new Name(this.getSubjectDN());
            email = subject.getValueString(OIDs.emailAddressOID);
        }

        return email;
    }

    public byte[] getEncoded() throws CertificateEncodingException {
        try {
            return this.toDER();
        } catch (Exception e) {
            throw new CertificateEncodingException(e.getMessage());
        }
    }

    /**
     * Returns null when there is no body, no extension list or no entry for the OID; the typed
     * getters below cast the result to the class that matches the OID.
     */
    public Extension getExtension(ASN1ObjectIdentifier oid) {
        if (this.getASNTBSCertificate() == null) {
            return null;
        } else {
            JCRYPTO_X509Extensions extensions = this.getASNTBSCertificate().getExtensions();
            return extensions != null ? extensions.getExtension(oid) : null;
        }
    }

    /**
     * Any failure while fetching the value is turned into null, the same result as a missing
     * extension.
     */
    public byte[] getExtensionValue(String oid) {
        JCRYPTO_X509Extensions extensions = this.tbsCertificate.getExtensions();
        if (extensions == null) {
            return null;
        } else {
            try {
                return extensions.getExtensionValue(oid);
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Defaults to MD5 over the full DER encoding.
     */
    public byte[] getFingerprint() {
        return this.getFingerprint("MD5");
    }

    /**
     * The digest covers getEncodedDER, the cached or freshly assembled whole certificate. An
     * unknown algorithm name or a missing encoding sets the stored fingerprint to null instead of
     * throwing.
     */
    public byte[] getFingerprint(String algorithm) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[] encoded = this.getEncodedDER();
            digest.update(encoded);
            this.fingerprint = digest.digest();
        } catch (Exception e) {
            this.fingerprint = null;
        }

        return this.fingerprint;
    }

    public IssuerAltName getIssuerAltName() {
        Extension extension = this.getExtension(OIDs.issuerAltName);
        return extension == null ? null : (IssuerAltName)extension;
    }

    public IssuerAndSerialNumber getIssuerAndSerialNumber() {
        return new IssuerAndSerialNumber(this);
    }

    public Principal getIssuerDN() {
        return this.tbsCertificate == null ? null : this.tbsCertificate.issuer();
    }

    public boolean[] getIssuerUniqueID() {
        return this.tbsCertificate == null ? null : this.tbsCertificate.getIssuerUniqueId();
    }

    /**
     * Null when there are no extensions or no key usage extension; otherwise the flag array from
     * KeyUsage.
     */
    public boolean[] getKeyUsage() {
        JCRYPTO_X509Extensions extensions = this.tbsCertificate.getExtensions();
        if (extensions == null) {
            return null;
        } else {
            Extension extension = extensions.getExtension(OIDs.keyUsage);
            return extension == null ? null : ((KeyUsage)extension).getFields();
        }
    }

    /**
     * Mirror of getCriticalExtensionOIDs for non-critical entries, again returning an empty set
     * when there are no extensions.
     */
    public Set getNonCriticalExtensionOIDs() {
        JCRYPTO_X509Extensions extensions = this.tbsCertificate.getExtensions();
        HashSet oids = new HashSet();
        if (extensions != null) {
            Vector nonCriticalOids = extensions.getNonCriticalExtensionOIDs();

            for(int index = 0; index < nonCriticalOids.size(); ++index) {
                oids.add(nonCriticalOids.elementAt(index));
            }
        }

        return oids;
    }

    /**
     * Null when there is no body, no validity or the date cannot be parsed.
     */
    public Date getNotAfter() {
        if (this.tbsCertificate == null) {
            return null;
        } else {
            Validity validity = this.tbsCertificate.valid();

            try {
                return validity == null ? null : validity.getNotAfterDate();
            } catch (ASN1Exception e) {
                return null;
            }
        }
    }

    /**
     * Wraps getNotAfter in a GregorianCalendar set to that instant.
     */
    public Calendar getNotAfterCalendar() {
        Date notAfter = this.getNotAfter();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(notAfter);
        return calendar;
    }

    public Date getNotBefore() {
        if (this.tbsCertificate == null) {
            return null;
        } else {
            Validity validity = this.tbsCertificate.valid();

            try {
                return validity == null ? null : validity.getNotBeforeDate();
            } catch (ASN1Exception e) {
                return null;
            }
        }
    }

    public Calendar getNotBeforeCalendar() {
        Date notBefore = this.getNotBefore();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(notBefore);
        return calendar;
    }

    /**
     * Counts one signature when a non-empty signature value is held, else zero.
     */
    public int getNumberOfSignatures() {
        return this.isSigned() ? 1 : 0;
    }

    public PublicKey getPublicKey() {
        try {
            return this.tbsCertificate.getSubjectPublicKeyInfo().getSubjectPublicKey();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Converts the multi-precision serial to BigInteger; on failure the message is printed and
     * null is returned, which toString then catches when it formats the serial.
     */
    public BigInteger getSerialNumber() {
        try {
            return mpa_num.convertToBigInteger(this.tbsCertificate.serialNumber());
        } catch (Exception e) {
            System.out.println(e.getMessage());
            return null;
        }
    }

    public mpa_num getSerialNumberMPA() {
        return this.tbsCertificate.serialNumber();
    }

    /**
     * Looks the OID up in the OIDs name table; an OID with no name comes back as text of the form
     * unknown[oid].
     */
    public String getSigAlgName() {
        ASN1ObjectIdentifier algorithm = this.signatureAlgorithm.getAlgorithm();
        String name = OIDs.getStringFromOID(algorithm);
        name = name == null ? "unknown[" + algorithm + "]" : name;
        return name;
    }

    public String getSigAlgOID() {
        String oid = this.signatureAlgorithm.getAlgorithm().toString();
        return oid;
    }

    /**
     * Returns the DER encoding of the algorithm parameters, or null when there are none or
     * encoding fails.
     */
    public byte[] getSigAlgParams() {
        try {
            ASN1Object parameters = this.signatureAlgorithm.getParameters();
            return parameters == null ? null : DERCoder.encode(parameters);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(e.getMessage());
            return null;
        }
    }

    public byte[] getSignature() {
        return this.signatureValue;
    }

    public byte[] getSignature(Certificate certificate) {
        return this.signatureValue;
    }

    public AlgorithmIdentifier getSignatureAlgorithm(Certificate certificate) {
        return this.signatureAlgorithm;
    }

    /**
     * Measures the full DER encoding, which builds and caches it if needed.
     */
    public int getSize() throws ASN1Exception, CoderException {
        return this.toDER().length;
    }

    public SubjectAltName getSubjectAltName() {
        Extension extension = this.getExtension(OIDs.subjectAltName);
        return extension == null ? null : (SubjectAltName)extension;
    }

    public Principal getSubjectDN() {
        return this.tbsCertificate == null ? null : this.tbsCertificate.subject();
    }

    public SubjectKeyIdentifier getSubjectKeyIdentifier() {
        Extension extension = this.getExtension(OIDs.subjectKeyIdentifier);
        return extension == null ? null : (SubjectKeyIdentifier)extension;
    }

    public SubjectPublicKeyInfo getSubjectPublicKeyInfo() {
        return this.tbsCertificate.getSubjectPublicKeyInfo();
    }

    public boolean[] getSubjectUniqueID() {
        return this.tbsCertificate == null ? null : this.tbsCertificate.getSubjectUniqueId();
    }

    /**
     * Public name for the cached body DER required by X509Certificate; it encodes and caches on
     * first use.
     */
    public byte[] getTBSCertificate() throws CertificateEncodingException {
        return this.getTBSBytes();
    }

    /**
     * Lazily encodes the body into tbsBytes; an encoding failure comes out as
     * CertificateEncodingException from setTBSBytes.
     */
    private byte[] getTBSBytes() throws CertificateEncodingException {
        if (this.tbsBytes == null) {
            this.setTBSBytes(null);
        }

        return this.tbsBytes;
    }

    /**
     * Returns the bytes that getChunkToDigestForSigning places into a fresh ByteArray.
     */
    public byte[] getTBSData(Certificate certificate) throws CertificateException {
        ByteArray array = new ByteArray();
        this.getChunkToDigestForSigning(array, certificate);
        return array.getBytes();
    }

    /**
     * Shifts the stored version number up by one. Example: a stored 0, as the issuing constructors
     * pass, is reported as 1, and a stored 2 as 3.
     */
    public int getVersion() {
        return 1 + this.tbsCertificate.version();
    }

    /**
     * False when there are no extensions; otherwise the extension list decides.
     */
    public boolean hasUnsupportedCriticalExtension() {
        JCRYPTO_X509Extensions extensions = this.tbsCertificate.getExtensions();
        return extensions == null ? false : extensions.hasUnsupportedCriticalExtension();
    }

    /**
     * Built from the serial number alone.
     */
    public int hashCode() {
        return this.getSerialNumberMPA().hashCode();
    }

    /**
     * Requires both a matching issuer and subject name and a signature that verifies under the
     * certificate's own public key. Any verification error counts as not self-signed.
     */
    public boolean isSelfSigned() throws CertificateException {
        if (this.tbsCertificate.issuer().equals(this.tbsCertificate.subject())) {
            try {
                this.verify(this.getPublicKey());
                return true;
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    public boolean isSigned() {
        return this.signatureValue.length != 0;
    }

    /**
     * Writes the full DER encoding to the named file.
     */
    public void saveCertAsDER(String fileName) throws ASN1Exception, CoderException, IOException {
        byte[] der = this.toDER();
        Utils.saveMessage(der, fileName);
    }

    /**
     * Writes the PEM text produced by toPEM to the named file.
     */
    public void saveCertAsPEM(String fileName) throws ASN1Exception, CoderException, IOException {
        byte[] pem = this.toPEM();
        Utils.saveMessage(pem, fileName);
    }

    /**
     * A non-null argument is adopted as the encoding. With null and both the body bytes and the
     * signature present, the outer SEQUENCE is put together from the cached body bytes; otherwise
     * the whole object is re-encoded. Exceptions are swallowed, so a failed build leaves the old
     * value.
     */
    private void setEncodedBytes(byte[] encoded) {
        try {
            if (encoded == null) {
                if (this.tbsBytes != null && this.signatureValue != null) {
                    // assemble the SEQUENCE by hand so the cached TBS bytes are reused verbatim
                    byte[] algorithmBytes = DERCoder.encode(this.signatureAlgorithm);
                    byte[] signatureBytes = DERCoder.encode(new ASN1BitString(this.signatureValue, 0));
                    // The content is the three DER elements back to back. Example: a 280-byte
                    // body, a 15-byte algorithm and a 261-byte BIT STRING give 556 content bytes.
                    int contentLength = this.tbsBytes.length + algorithmBytes.length + signatureBytes.length;
                    byte[] lengthBytes = DERCoder.encodeLength(contentLength);
                    // One tag byte, then the length field, then the content; with the usual
                    // three-byte long form for 556, the array is 1 + 3 + 556 = 560 bytes.
                    this.encodedBytes = new byte[1 + lengthBytes.length + contentLength];
                    int offset = 0;
                    // 48 is 0x30, the DER tag of a constructed SEQUENCE.
                    this.encodedBytes[offset++] = 48;
                    System.arraycopy(lengthBytes, 0, this.encodedBytes, offset, lengthBytes.length);
                    offset += lengthBytes.length;
                    System.arraycopy(this.tbsBytes, 0, this.encodedBytes, offset, this.tbsBytes.length);
                    offset += this.tbsBytes.length;
                    System.arraycopy(algorithmBytes, 0, this.encodedBytes, offset, algorithmBytes.length);
                    offset += algorithmBytes.length;
                    System.arraycopy(signatureBytes, 0, this.encodedBytes, offset, signatureBytes.length);
                } else {
                    this.encodedBytes = DERCoder.encode(this.toASN1Object());
                }
            } else {
                this.encodedBytes = encoded;
            }
        } catch (Exception e) {
        }

    }

    /**
     * Changes the serial inside the body and drops the cached body bytes, so the next read of
     * them, as when signing, re-encodes with the new serial.
     */
    public void setSerialNumber(mpa_num serialNumber) {
        this.tbsCertificate.setSerialNumber(serialNumber);
        this.tbsBytes = null;
    }

    public void setSignature(byte[] signature, Certificate certificate) {
        this.signatureValue = signature;
    }

    public void setSignatureAlgorithm(AlgorithmIdentifier algorithmId, Certificate certificate) {
        this.signatureAlgorithm = algorithmId;
    }

    private void setTBSCertificate(TBSCertificate certificate) {
        this.tbsCertificate = certificate;
    }

    /**
     * Null means encode the current body now; non-null bytes are kept exactly, which is how
     * fromDER keeps the parsed body bytes.
     */
    private void setTBSBytes(byte[] bytes) throws CertificateEncodingException {
        try {
            if (bytes == null) {
                this.tbsBytes = DERCoder.encode(this.tbsCertificate);
            } else {
                this.tbsBytes = bytes;
            }
        } catch (Exception e) {
            throw new CertificateEncodingException(e.getMessage());
        }
    }

    public void sign(PrivateKey privateKey) throws CertificateException {
        this.sign(privateKey, null, null);
    }

    /**
     * The outer algorithm must already be set, since its OID is mapped to a JCA name through the
     * OIDs table; an unmapped OID fails. A null provider uses the default provider lookup, and a
     * null random uses initSign without a source of randomness. Every failure is rethrown as
     * CertificateException with only the message.
     */
    public void sign(PrivateKey privateKey, String provider, SecureRandom random) throws CertificateException {
        try {
            String algorithmName = OIDs.getStringFromOID(this.signatureAlgorithm.getAlgorithm());
            if (algorithmName == null) {
                throw new CertificateException("JCRYPTO_X509Certificate::sign(PrivateKey) - The Signature Algorithm is not one of the available signature algorithms.");
            } else {
                Signature signer;
                if (provider == null) {
                    signer = Signature.getInstance(algorithmName);
                } else {
                    signer = Signature.getInstance(algorithmName, provider);
                }

                // Signs the cached or freshly encoded body bytes, the same bytes verify later
                // checks.
                byte[] data = this.getTBSBytes();
                if (random == null) {
                    signer.initSign(privateKey);
                } else {
                    signer.initSign(privateKey, random);
                }

                signer.update(data);
                this.setSignature(signer.sign(), null);
            }
        } catch (Exception e) {
            throw new CertificateException(e.getMessage());
        }
    }

    /**
     * Builds the three-part SEQUENCE from the current fields and attaches the cached full
     * encoding, if any, as its BER bytes.
     */
    public ASN1Object toASN1Object() throws ASN1Exception {
        ASN1Sequence sequence = new ASN1Sequence();

        try {
            sequence.addComponent(this.tbsCertificate);
        } catch (Exception e) {
            throw new ASN1Exception(e);
        }

        sequence.addComponent(this.signatureAlgorithm);
        sequence.addComponent(new ASN1BitString(this.signatureValue, 0));
        sequence.setBERBytes(this.encodedBytes);
        return sequence;
    }

    /**
     * Returns the cached full encoding, building it first when absent.
     */
    public byte[] toDER() throws ASN1Exception, CoderException {
        return this.getEncodedDER();
    }

    /**
     * Layout is begin marker, CRLF, Base64 text, then the end marker, which carries its own CRLF.
     * At one byte per character both markers are 27 bytes, so 1000 Base64 bytes give 27 + 2 + 1000
     * + 27 = 1056.
     */
    public byte[] toPEM() throws CoderException, ASN1Exception {
        byte[] der = this.toDER();
        byte[] base64 = Base64Coder.encode(der);
        byte[] pem = new byte[pemBeginBytes.length + base64.length + pemEndBytes.length + crlfBytes.length];
        System.arraycopy(pemBeginBytes, 0, pem, 0, pemBeginBytes.length);
        System.arraycopy(crlfBytes, 0, pem, pemBeginBytes.length, crlfBytes.length);
        System.arraycopy(base64, 0, pem, pemBeginBytes.length + crlfBytes.length, base64.length);
        System.arraycopy(pemEndBytes, 0, pem, pemBeginBytes.length + crlfBytes.length + base64.length, pemEndBytes.length);
        return pem;
    }

    /**
     * Builds a readable summary of the subject, serial in hex, validity, SHA and MD5 fingerprints,
     * the public key, the extensions and the issuer. A failure to format the serial is printed,
     * and the rest of the text is still built.
     */
    public String toString() {
        String text = new String();
        String suffix = new String();
        Name subject = new Name(this.getSubjectDN());
        text = text + "This certificate belongs to: \n\n";
        text = text + subject.toString() + "\n";

        try {
            text = text + "Serial Number: " + this.getSerialNumber().toString(16) + "\n\n";
        } catch (Exception e) {
            e.printStackTrace();
        }

        text = text + "This certificate is valid from: \n  " + this.tbsCertificate.valid().toString() + "\n\n";
        text = text + "Certificate Fingerprint (SHA): ";
        // Each fingerprint call overwrites the shared field, so after toString it holds the MD5
        // value.
        this.fingerprint = this.getFingerprint("SHA");
        if (this.fingerprint == null) {
            text = text + "The certificate fingerprint was not generated.\n";
        } else {
            text = text + Utils.toByteString(this.fingerprint);
            text = text + suffix + "\n";
        }

        text = text + "Certificate Fingerprint (MD5): ";
        this.fingerprint = this.getFingerprint("MD5");
        if (this.fingerprint == null) {
            text = text + "The certificate fingerprint was not generated.\n";
        } else {
            text = text + Utils.toByteString(this.fingerprint);
            text = text + suffix + "\n\n";
        }

        text = text + this.getSubjectPublicKeyInfo() + "\n";
        if (this.tbsCertificate.getExtensions() != null) {
            text = text + this.tbsCertificate.getExtensions();
        } else {
            text = text + "This Certificate has no extensions.";
        }

        text = text + "\n\n";
        Name issuer = new Name(this.getIssuerDN());
        text = text + "This certificate was issued by: \n\n";
        text = text + issuer.toString() + "\n\n";
        return text;
    }

    public void verify(PublicKey publicKey) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {
        this.verify(publicKey, (String)null);
    }

    /**
     * First requires the algorithm OID inside the body to equal the outer one, then checks
     * signatureValue over the body DER with a Signature for that algorithm. A false result becomes
     * SignatureException; lookup and key errors propagate as their own exception types.
     */
    public void verify(PublicKey publicKey, String provider) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {
        if (!this.tbsCertificate.signature().getAlgorithm().equals(this.signatureAlgorithm.getAlgorithm())) {
            throw new CertificateException("JCRYPTO_X509Certificate::verify - The Signature Algorithm inside the certificate does not agree with the Signature Algorithm used to sign the certificate");
        } else {
            byte[] data = this.getTBSBytes();
            String algorithmName = OIDs.getStringFromOID(this.signatureAlgorithm.getAlgorithm());
            if (algorithmName == null) {
                throw new CertificateException("JCRYPTO_X509Certificate::verify - The Signature Algorithm is not one of the available signature algorithms.");
            } else {
                Signature verifier;
                if (provider == null) {
                    verifier = Signature.getInstance(algorithmName);
                } else {
                    verifier = Signature.getInstance(algorithmName, provider);
                }

                verifier.initVerify(publicKey);
                verifier.update(data);
                if (!verifier.verify(this.signatureValue)) {
                    throw new SignatureException("JCRYPTO_X509Certificate::verify(PublicKey) - the signature of the certificate has failed to verify.");
                }
            }
        }
    }

    /**
     * Treats the argument as the issuer and verifies with its public key; every failure, including
     * a mismatched algorithm, yields false instead of an exception.
     */
    public boolean verify(X509Certificate certificate) throws CertificateException {
        try {
            this.verify(certificate.getPublicKey());
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
