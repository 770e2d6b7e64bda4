package com.elvinex.jpkiplus.x509.utils;

import com.elvinex.jcrypto.asn1.ASN1BitString;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.x509.Name;

import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;

/**
 * A PKCS #10 certification request.
 *
 * <pre>
 *   CertificationRequest ::= SEQUENCE {
 *     certificationRequestInfo  CertificationRequestInfo,
 *     signatureAlgorithm        AlgorithmIdentifier,
 *     signature                 BIT STRING }
 * </pre>
 *
 * A request read from DER keeps its encoding, and that of its CertificationRequestInfo, until it
 * is changed or signed again, so that it is verified over, and written as, the bytes received.
 */
public class CertificationRequest implements ASN1Interface {
    private CertificationRequestInfo certificationRequestInfo;
    private AlgorithmIdentifier signatureAlgorithm;
    private byte[] signature;

    /** Encoding of the request and of its CertificationRequestInfo as read, or null. */
    private byte[] derBytes;
    /**
     * The info encoding is kept apart, because a new signature algorithm does not change it.
     */
    private byte[] infoBytes;

    public CertificationRequest() {
    }

    public CertificationRequest(CertificationRequestInfo certificationRequestInfo,
            AlgorithmIdentifier signatureAlgorithm) {
        this.certificationRequestInfo = certificationRequestInfo;
        this.signatureAlgorithm = signatureAlgorithm;
    }

    public void fromASN1Object(ASN1Object obj) throws ASN1Exception {
        try {
            ASN1Sequence sequence = (ASN1Sequence) obj;
            certificationRequestInfo = new CertificationRequestInfo(sequence.getComponent(0));
            signatureAlgorithm = new AlgorithmIdentifier(sequence.getComponent(1));
            signature = ((ASN1BitString) sequence.getComponent(2)).getValue();
            // Cleared because a decoded object carries no bytes; fromDER sets both afterwards.
            derBytes = null;
            infoBytes = null;
        } catch (ASN1Exception e) {
            throw e;
        } catch (Exception e) {
            throw new ASN1Exception("CertificationRequest::fromASN1Object()", e);
        }
    }

    public void fromDER(byte[] der) throws Exception {
        fromASN1Object(DERCoder.decode(der));
        // Must follow fromASN1Object, which clears both encodings.
        derBytes = der;
        // The CertificationRequestInfo exactly as received, the bytes the signature covers.
        infoBytes = DERCoder.getComponent(der, 0);
    }

    public CertificationRequestInfo getCertificationRequestInfo() {
        return certificationRequestInfo;
    }

    /**
     * Returns the subject of the request.
     */
    public Name getName() {
        return certificationRequestInfo.getSubject();
    }

    public AlgorithmIdentifier getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    public SubjectPublicKeyInfo getSubjectPublicKeyInfo() {
        return certificationRequestInfo.getSubjectPublicKeyInfo();
    }

    public boolean isSigned() {
        // An empty signature counts as unsigned, like a missing one.
        return signature != null && signature.length != 0;
    }

    public void setCertificationRequestInfo(CertificationRequestInfo certificationRequestInfo) {
        this.certificationRequestInfo = certificationRequestInfo;
        // A new info invalidates both encodings.
        derBytes = null;
        infoBytes = null;
    }

    /**
     * Sets the signature algorithm; the certificate is not used.
     */
    public void setSignatureAlgorithm(AlgorithmIdentifier signatureAlgorithm, Certificate certificate) {
        this.signatureAlgorithm = signatureAlgorithm;
        // Only the request encoding is dropped; the info encoding is still correct.
        derBytes = null;
    }

    /**
     * Signs the DER of the CertificationRequestInfo with the signature algorithm set.
     *
     * @param provider the provider of the Signature, or null for the preferred one
     * @param random the source of randomness, or null for the default
     */
    public void signCertificationRequest(PrivateKey key, String provider, SecureRandom random)
            throws Exception {
        String algorithm = OIDs.getStringFromOID(signatureAlgorithm.getAlgorithm());
        // An OID with no known name is refused before a Signature is looked up.
        if (algorithm == null)
            throw new Exception("CertificationRequest::signCertificationRequest() - unknown signature algorithm "
                    + signatureAlgorithm.getAlgorithm());
        Signature signer = (provider == null) ? Signature.getInstance(algorithm)
                : Signature.getInstance(algorithm, provider);
        if (random == null)
            signer.initSign(key);
        else
            signer.initSign(key, random);
        // Cleared so that toASN1Object encodes again with the new signature.
        derBytes = null;
        // Kept so that a later verification covers exactly the bytes signed.
        infoBytes = DERCoder.encode(certificationRequestInfo);
        signer.update(infoBytes);
        signature = signer.sign();
    }

    public ASN1Object toASN1Object() throws ASN1Exception {
        ASN1Sequence sequence = new ASN1Sequence();
        sequence.addComponent(certificationRequestInfo);
        sequence.addComponent(signatureAlgorithm);
        // The signature is whole bytes, so no bits are unused.
        sequence.addComponent(new ASN1BitString(signature, 0));
        // Carries the encoding as read when there is one, null once anything has changed.
        sequence.setBERBytes(derBytes);
        return sequence;
    }

    public byte[] toDER() throws Exception {
        return DERCoder.encode(this);
    }

    /**
     * Checks the signature of a request against the public key it carries.
     */
    public boolean verifyCertificationRequest(CertificationRequest request) throws Exception {
        if (!request.isSigned())
            return false;
        String algorithm = OIDs.getStringFromOID(request.signatureAlgorithm.getAlgorithm());
        if (algorithm == null)
            throw new Exception("CertificationRequest::verifyCertificationRequest() - unknown signature algorithm "
                    + request.signatureAlgorithm.getAlgorithm());
        // The received bytes are preferred, since encoding the info again may not give the bytes
        // that were signed.
        byte[] data = (request.infoBytes != null) ? request.infoBytes
                : DERCoder.encode(request.certificationRequestInfo);
        Signature verifier = Signature.getInstance(algorithm);
        verifier.initVerify(request.getSubjectPublicKeyInfo().getSubjectPublicKey());
        verifier.update(data);
        return verifier.verify(request.signature);
    }
}
